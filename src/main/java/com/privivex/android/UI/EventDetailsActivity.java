/*
 * Shows ticket counts, sync state and alert settings for one event date. onCreate reads the date
 * id, show times, scan time and title from the intent extras, sets up the toolbar, then asks the
 * server through Retrofit for the ticketcount_report flag of the first returned event.
 * fetchDetailInfo then builds the rows from the local database using that flag and hands them to
 * EventDetailsAdapter. Rows are built only from inside the response handler, so nothing is listed
 * before a 200 response arrives.
 */
package com.privivex.android.UI;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.privivex.android.Adapter.EventDetailsAdapter;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Model.EventInfoModel;
import com.privivex.android.R;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.Utilities.AppURL;
import com.privivex.android.Utilities.AppUtilities;
import com.privivex.android.retrofit.RetrofitAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EventDetailsActivity extends AppCompatActivity {

    private ListView mListView;
    private String mDateId;
    private Bundle mBundle;

    private Context mContext;
    private String mEventStartTime;
    private String mEventEndTime;
    private String mScanTime;
    private String mEventName;
    private int errorCode;

    /**
     * Replaced by a new list on each fetchDetailInfo call.
     */
    private ArrayList<EventInfoModel> mEventInfoModelList = new ArrayList<>();

    private String TAG = EventDetailsActivity.class.getName();

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_event_details);
        mContext = EventDetailsActivity.this;
        mListView = findViewById(R.id.event_details_list);
        // The intent must carry extras; the keys read here are dateId, startTime, endTime,
        // scanTime and title.
        mBundle = getIntent().getExtras();
        mDateId = mBundle.getString("dateId");
        mEventStartTime = mBundle.getString("startTime");
        mEventEndTime = mBundle.getString("endTime");
        mScanTime = mBundle.getString("scanTime");
        mEventName = mBundle.getString("title");
        setToolBar();

        callApi();
    }

    /**
     * Builds a new Retrofit client with Gson conversion and calls getSingleEvent with the stored
     * token; Retrofit on Android delivers these callbacks on the main thread.
     */
    private void callApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppURL.getBASEURL())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitAPI retrofitAPI = retrofit.create(RetrofitAPI.class);
        Call<JsonArray> call = retrofitAPI.getSingleEvent(AppSettings.getToken(this));
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                boolean ticketcountReport = false;
                JsonArray jsonArray = response.body();
                // Only status 200 is handled; any other code, like a failure, leaves the list
                // empty.
                if (response.code() == 200) {
                    try {
                        // The Gson array is parsed again as org.json so that getBoolean can be
                        // used on its first element.
                        JSONArray jsonArrayData = new JSONArray(jsonArray.toString());
                        if (jsonArray.size() >= 1) {
                            JSONObject jsonObjectData = jsonArrayData.getJSONObject(0);
                            // fetchDetailInfo runs only when the first element has a non-null
                            // ticketcount_report; if the key is missing or null, no rows are
                            // shown.
                            if (jsonObjectData.has("ticketcount_report") && !jsonObjectData.isNull("ticketcount_report")) {
                                ticketcountReport = jsonObjectData.getBoolean("ticketcount_report");
                                fetchDetailInfo(ticketcountReport);
                            }
                        }
                    } catch (Exception e) {
                        // If parsing or building throws, rows are built again with
                        // ticketcountReport, which stays false unless it was assigned before the
                        // exception.
                        fetchDetailInfo(ticketcountReport);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {

            }
        });
    }

    private void setToolBar() {
        Toolbar toolbar = findViewById(R.id.main_container_toolbar);
        final TextView titleTextView = findViewById(R.id.textView_title_toolbar);
        ImageView backImageButton = findViewById(R.id.imageButton_back_toolbar);
        // Html.fromHtml renders any markup or entities in the event name.
        titleTextView.setText(Html.fromHtml(mEventName));
        backImageButton.setVisibility(View.VISIBLE);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //remove the event details screen
                finish();
                // Closes with no enter animation and anim_top_to_bottom as the exit animation.
                overridePendingTransition(0, R.anim.anim_top_to_bottom);
            }
        });
        backImageButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_keyboard_arrow_down_white_24dp));
        setSupportActionBar(toolbar);

    }

    /**
     * Row order is: database counts, an optional sync description, the Alert title, the scan-start
     * alert toggle, the Alert notification title, then further count rows only when
     * ticketcountReport is true.
     */
    private void fetchDetailInfo(Boolean ticketcountReport) {
        mEventInfoModelList = new ArrayList<>();
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelperInstance(mContext);
        // The same query runs here with its last argument true and again below with false for the
        // rows under the notification title.
        ArrayList<EventInfoModel> ticketCountList = databaseHelper.getBookedTicketCount(mDateId, ticketcountReport, true);

        //show sync status
        boolean isSyncStatusDisplayed = false;
        boolean isInSync = false;
        for (int i = 0; i < ticketCountList.size(); i++) {
            AppUtilities.showLogs("EventDetailsActivity", "-------mEventInfoModelList--label|" + ticketCountList.get(i).label);
            // Rows are matched by the literal label "Sync status" and the value "In sync"; any
            // other value counts as pending.
            if (ticketCountList.get(i).label.equals("Sync status")) {
                if (ticketCountList.get(i).value.equals("In sync")) {
                    isInSync = true;
                    isSyncStatusDisplayed = true;
                } else {
                    isSyncStatusDisplayed = true;
                }

            }
            AppUtilities.showLogs("EventDetailsActivity", "-------mEventInfoModelList--value|" + ticketCountList.get(i).value);

        }
        mEventInfoModelList.addAll(ticketCountList);

        // The description row is added only when a sync status row exists, and it is marked as a
        // title row.
        if (isSyncStatusDisplayed) {
            EventInfoModel syncDescription = new EventInfoModel();
            if (isInSync) {
                syncDescription.label = mContext.getString(R.string.sync_status_in_sync_description);
            } else {

                syncDescription.label = mContext.getString(R.string.sync_status_pending_description);
            }
            syncDescription.isTitle = true;
            mEventInfoModelList.add(syncDescription);

        }

        EventInfoModel alertTitle = new EventInfoModel();
        alertTitle.label = mContext.getString(R.string.alert);
        alertTitle.isTitle = true;
        mEventInfoModelList.add(alertTitle);

        Log.e(TAG, "fetchDetailInfo: " + mEventInfoModelList.toString());


        EventInfoModel scanStartAlert = new EventInfoModel();
        scanStartAlert.value = mContext.getString(R.string.scan_start_time);
        scanStartAlert.isAlert = true;
        // The toggle starts from the alert setting stored for this date.
        scanStartAlert.isAlertEnabled = DatabaseHelper.getDatabaseHelperInstance(mContext).isAlertEnabled(mDateId);
        mEventInfoModelList.add(scanStartAlert);


        EventInfoModel alertNotificationTitle = new EventInfoModel();
        alertNotificationTitle.label = mContext.getString(R.string.alert_notification);
        alertNotificationTitle.isTitle = true;
        mEventInfoModelList.add(alertNotificationTitle);

        if (ticketcountReport) {
            ArrayList<EventInfoModel> alertList = databaseHelper.getBookedTicketCount(mDateId, ticketcountReport, false);
            mEventInfoModelList.addAll(alertList);
        }

        mListView.setAdapter(new EventDetailsAdapter(mContext, mDateId, mEventStartTime, mEventEndTime, mScanTime, mEventName, mEventInfoModelList));
    }
}
