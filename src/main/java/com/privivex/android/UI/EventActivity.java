/*
 * Shows the account's events as a list split into a today section and an upcoming section, reading
 * them from the local database and refreshing them from the network. Startup reads stored events
 * when a test run is set or events are already stored; otherwise it fetches offset 0 over the
 * network. EventListAsync reports back through onSuccess or onError, and onSuccess reads the
 * database again through FetchDataFromDbAsync. Both paths end in the handler on the main thread:
 * message 1 rebuilds the adapter from sortDates and re-arms paging, and message 2 reports the
 * error. isDataLoading blocks overlapping network loads, while pageCount and scrollPosition carry
 * paging state from one scroll-triggered load to the next.
 */
package com.privivex.android.UI;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvomex.scanner.SingleEntryApplication;
import com.privivex.android.Adapter.EventListAdapter;
import com.privivex.android.Async.EventListAsync;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Interface.IAsyncCallback;
import com.privivex.android.Model.EventModel;
import com.privivex.android.R;
import com.privivex.android.Service.MyJobService;
import com.privivex.android.Utilities.AppConstant;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.Utilities.AppUtilities;
import com.privivex.android.session.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventActivity extends AppCompatActivity implements IAsyncCallback {

    private String TAG = EventActivity.class.getName();


    private ListView mListView;

    private Context mContext;
    private EventListAdapter mAdapter;

    private ImageView infoImageButton;
    /**
     * Set when a network load starts and cleared only by the handler, so pull-to-refresh, paging
     * and fetchDataFromNetwork all do nothing until the result of the running load has been shown.
     */
    private boolean isDataLoading = false;
    /**
     * Offset sent to EventListAsync: reset to 0 on a full refresh, raised by 10 for each further
     * page, and lowered by 10 again when a load fails.
     */
    private int pageCount = 0;
    /**
     * Status code from the latest onError call, read by the handler's message 2 branch.
     */
    private int errorCode;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView noDataMessageTextView;
    private RelativeLayout rlBlurBackground;

    /**
     * List position that the handler restores after it rebuilds the adapter, so a newly loaded
     * page keeps the user near the rows they had reached; a full refresh sets it back to 0.
     */
    private int scrollPosition = 0;


    /**
     * Opens the ticket list for the tapped event; when its suspension_status is "0" it shows only
     * a dialog that cannot be cancelled and that names the account.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            EventModel eventModel = (EventModel) parent.getAdapter().getItem(position);
            if (eventModel.suspension_status.equals("0")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(EventActivity.this, R.style.myDialog));
                builder.setTitle("Access Denied").setMessage("We regret to inform you that your account '" + eventModel.name + "' has been temporarily suspended due to non-payment of your invoice. But there's no need to worry! We will reinstate it as soon as you make your payment.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            } else {
                AppUtilities.showLogs(TAG, "----event model----" + eventModel.toString());
                // Passes the event's date and venue ids, its first title line, its show start and
                // end, and its scan time as extras.
                Intent intent = new Intent(mContext, TicketListActivity.class);
                intent.putExtra("date_id", eventModel.date_id);
                intent.putExtra("venue_id", eventModel.venue_id);
                intent.putExtra("name", eventModel.event_title_1);
                intent.putExtra("showStartDate", eventModel.showStartDatetime);
                intent.putExtra("showEndDate", eventModel.showEndDatetime);
                intent.putExtra("scanTime", eventModel.scan_time);
                startActivity(intent);
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        getWindow().setBackgroundDrawable(null);
        mContext = EventActivity.this;
        // scheduleRefresh runs before init, so the background job is queued whether the first list
        // comes from the database or from the network.
        scheduleRefresh();

        // Records this screen under the name "event_list" in the application's screen log.
        SingleEntryApplication.setScreenLog(EventActivity.this, "event_list");
        init();
    }

    // Replaces any pending jobs with a refresh job that runs after at least 5 seconds on any network
    private void scheduleRefresh() {
        JobScheduler mJobScheduler = (JobScheduler)
                getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
        // cancelAll drops every job this app has scheduled, not only job 101, so recreating this
        // activity never leaves two refresh jobs queued.
        mJobScheduler.cancelAll();
        JobInfo.Builder builder = new JobInfo.Builder(101,
                new ComponentName(this, MyJobService.class));

        builder.setMinimumLatency(5000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        mJobScheduler.schedule(builder.build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh listener is set on every resume; a pull during a running load is ignored,
        // and a pull with no connection only shows a toast.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (!isDataLoading) {
                            if (AppUtilities.isConnectionAvailable(mContext)) {
                                // A pull is a full reload: it clears the stored tables and starts
                                // again from offset 0.
                                fetchDataFromNetwork();
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_network_connection_text), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        );
        mListView.setDivider(null);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.main_container_toolbar);
        final TextView titleTextView = findViewById(R.id.textView_title_toolbar);
        infoImageButton = findViewById(R.id.imageButton_info_toolbar);
        ImageView backImageButton = findViewById(R.id.imageButton_back_toolbar);
        // The back button is hidden on this screen, and the info button is the only toolbar
        // action.
        backImageButton.setVisibility(View.GONE);
        titleTextView.setText(mContext.getString(R.string.performances_text) + "");
        infoImageButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_info_outline_white_24dp));
        infoImageButton.setVisibility(View.VISIBLE);
        infoImageButton.setOnClickListener(onClickListener);
        //setting the toolbar
        setSupportActionBar(toolbar);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Compares by reference with infoImageButton, which setToolbar assigns before it
            // registers this listener.
            if (view == infoImageButton) {
                startActivity(new Intent(mContext, AboutActivity.class));
            }
        }
    };

    private void init() {
        noDataMessageTextView = findViewById(R.id.no_performance_textview);
        mListView = findViewById(R.id.event_list);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mListView.setVisibility(View.VISIBLE);
        rlBlurBackground = findViewById(R.id.rl_blur_background);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.brand);
        // A clickable overlay takes the taps made while it is visible, so rows can't be opened
        // during a load.
        rlBlurBackground.setClickable(true);

        // Test runs always read the database; otherwise stored events win, then the network, and
        // with no connection a toast is shown and the database is read anyway.
        if (AppConstant.isTestRun) {
            fetchDataFromDb();
        } else {
            DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelperInstance(mContext);
            boolean hasStoredEvents = dbHelper.containsValueForEventTable();
            if (hasStoredEvents) {
                fetchDataFromDb();
            } else {
                if (AppUtilities.isConnectionAvailable(mContext)) {
                    fetchDataFromNetwork();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network_connection_text), Toast.LENGTH_SHORT).show();
                    fetchDataFromDb();
                }
            }
        }
        // The overlay goes up right after the load has started; the handler hides it when the
        // result message arrives.
        showLoading();
        setToolbar();
        mListView.setOnItemClickListener(onItemClickListener);

    }

    /**
     * Installs a scroll listener that loads the next page and switches pull-to-refresh on or off;
     * the handler calls this after every database result, replacing the old listener with one
     * bound to the current adapter.
     */
    private void setPagination(final EventListAdapter adapter) {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // Paging is checked only when scrolling stops.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Example: with no header or footer views and 20 adapter rows, the check below
                    // passes once position 19 is visible.
                    int lastScreen = mListView.getLastVisiblePosition() -
                            mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
                    if (lastScreen >= adapter.getCount() - 1) {

                        DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelperInstance(mContext);
                        // Compares the stored event count with the total kept in Session, not the
                        // adapter count, which includes the section header rows; once the two are
                        // equal, no more pages are requested.
                        List<EventModel> eventModelList = dbHelper.getEventList();
                        int eventListSize = eventModelList.size();
                        if (eventListSize < Session.getTotalCount(mContext)) {

                            if (!isDataLoading) {
                                if (AppUtilities.isConnectionAvailable(mContext)) {
                                    showLoading();
                                    if (!isDataLoading) {
                                        isDataLoading = true;
                                        // Example: after the first page at offset 0, the next
                                        // scroll to the end asks for offset 10, then offset 20.
                                        pageCount = pageCount + 10;
                                        if (eventListSize > 1) {
                                            // - 1 to avoid header view
                                            try {
                                                // Example: with 10 stored events, the rebuilt list
                                                // is later scrolled to position 9.
                                                scrollPosition = eventListSize - 1;
                                            } catch (Exception e) {
                                            }
                                        }
                                        // Unlike fetchDataFromNetwork, this path doesn't clear the
                                        // stored tables before it sends the request.
                                        new EventListAsync(mContext, EventActivity.this, AppSettings.getToken(mContext), pageCount).execute();
                                    }

                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.no_network_connection_text), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getChildAt(0) is null while no rows are on screen, for example before the first
                // adapter is set.
                if (mListView.getChildAt(0) == null) {
                    return;
                }

                // Pull-to-refresh is enabled only when the first row sits fully at the top, so a
                // downward drag anywhere else scrolls the list instead.
                mSwipeRefreshLayout.setEnabled(mListView.getFirstVisiblePosition() == 0 &&
                        mListView.getChildAt(0).getTop() == 0);
            }
        });
    }

    /**
     * Created with the activity on the main thread, so all view updates from both loaders happen
     * here; what 1 carries the database list in obj, and what 2 marks an error.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 1) {
                List<EventModel> eventModelList = (List<EventModel>) msg.obj;
                // A null list comes from a failed database read in FetchDataFromDbAsync and is
                // shown as no data.
                if (eventModelList == null || eventModelList.size() <= 0) {

                    noDataMessageTextView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    // sortDates can drop every event, for example when all of them ended on
                    // earlier days, and the size check below handles that.
                    List<EventModel> list = sortDates(eventModelList);
                    mAdapter = new EventListAdapter(mContext, list);

                    if (list.size() > 0) {
                        mListView.setAdapter(mAdapter);
                        noDataMessageTextView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        try {
                            mListView.setSelection(scrollPosition);
                        } catch (Exception e) {
                        }
                    } else {
                        noDataMessageTextView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                }
                // Paging is re-armed with mAdapter after every database result, including one that
                // shows no data.
                setPagination(mAdapter);

                rlBlurBackground.setVisibility(View.GONE);
                // Clearing isDataLoading here rather than in onSuccess keeps new loads blocked
                // until the refreshed list is on screen.
                isDataLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);

            } else if (msg.what == 2) {
                mSwipeRefreshLayout.setRefreshing(false);
                // The failed page is asked for again on the next scroll to the end.
                if (pageCount > 0) pageCount = pageCount - 10;

                if (msg.obj != null) {
                    Toast.makeText(mContext, " " + msg.obj, Toast.LENGTH_SHORT).show();
                } else {

                    // errorCode was set by onError before it sent this message.
                    if (errorCode == 401) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                        builder.setTitle("Session Expired ").setMessage("Your session has expired. Please sign-in again.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelperInstance(mContext);
                                        // On session expiry, all four table groups and the stored
                                        // preferences are cleared before the login screen opens.
                                        dbHelper.clearTables(true, true, true, true);
                                        SingleEntryApplication.setEventLog("session_expire", "email", AppSettings.getEmailID(mContext));
                                        AppSettings.clearPref(mContext);
                                        dialog.cancel();

                                        // NEW_TASK together with CLEAR_TASK removes this activity
                                        // and the rest of the task, so Back can't return to the
                                        // event list.
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        mContext.startActivity(intent);
                                    }
                                });
                        android.app.AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.error_text), Toast.LENGTH_SHORT).show();
                    }
                }
                rlBlurBackground.setVisibility(View.GONE);
                isDataLoading = false;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    @Override
    public void onSuccess() {
        fetchDataFromDb();
    }

    @Override
    public void onError(String errorMessage, int code) {

        // errorCode is set before the message is sent, so the handler reads this call's code.
        this.errorCode = code;
        // The message 2 branch shows the error and also clears isDataLoading and the refresh
        // spinner.
        handler.sendEmptyMessage(2);
    }

    /**
     * Leaves isDataLoading unchanged; the handler clears it when this read finishes.
     */
    private void fetchDataFromDb() {
        new FetchDataFromDbAsync(mContext).execute();
    }

    /**
     * Full reload: resets paging and the scroll position and clears all four table groups before
     * it asks for offset 0; it is ignored while another load is running.
     */
    private void fetchDataFromNetwork() {
        if (!isDataLoading) {
            isDataLoading = true;
            pageCount = 0;
            scrollPosition = 0;
            DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelperInstance(mContext);
            dbHelper.clearTables(true, true, true, true);
            new EventListAsync(mContext, this, AppSettings.getToken(mContext), pageCount).execute();
        }
    }

    /**
     * Reads all stored events off the main thread and hands them to the handler as message 1; if
     * the read throws, the handler receives null.
     */
    private class FetchDataFromDbAsync extends AsyncTask<Void, Object, Object> {
        private Context mContext;

        FetchDataFromDbAsync(Context context) {
            this.mContext = context;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelperInstance(mContext);
                return dbHelper.getEventList();
            } catch (Exception e) {
                AppUtilities.showLogs("TicketListActivity", "------FetchDataFromDbAsync-err|" + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            Message message = new Message();
            message.obj = o;
            message.what = 1;
            handler.sendMessage(message);

        }
    }

    /***
     * Method to sort dates and add the headers
     * Event whose scan start time (start time minus scan time) is not reached will be added as upcoming event
     * Event of the current day, or whose scan start time is passed and end time is not reached, will be added as today's event
     * If scan start time and end date are passed the event is only added (as finished) when it ended today
     * @param list list of event details
     */
    private List<EventModel> sortDates(List<EventModel> list) {

        List<EventModel> mainList = new ArrayList<>();
        List<EventModel> upcomingDayEventList = new ArrayList<>();
        List<EventModel> currentDayEventList = new ArrayList<>();
        int total = list.size();

        // Whether an event is today is decided by this calendar's day of year and year.
        Calendar now = AppUtilities.getCurrentTimeInUTC();

        Date currentDate = now.getTime();
        for (int i = 0; i < total; i++) {

            Calendar cal = Calendar.getInstance();
            cal.setTime(AppUtilities.getDateFromString(list.get(i).showStartDatetime));
            // scan_time is taken as seconds before the show start and must be an integer string,
            // or valueOf throws. Example: a start of 19:00 with scan_time "3600" gives a scan
            // start of 18:00.
            cal.add(Calendar.SECOND, -Integer.valueOf(list.get(i).scan_time));

            Date scanStartDate = cal.getTime();
            Date showEndDate = AppUtilities.getDateFromString(list.get(i).showEndDatetime);

            //check date
            int scanStartDay = cal.get(Calendar.DAY_OF_YEAR);
            AppUtilities.showLogs("EventActivity", "---------currentDate|" + currentDate
                    + "---scanStartDate|" + scanStartDate + "---showEndDate|" + showEndDate);
            //check if events is of currect day or past days or upcomming days
            if (scanStartDay == now.get(Calendar.DAY_OF_YEAR) && cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                AppUtilities.showLogs("EventActivity", "---- current date after object date----" + currentDate.after(scanStartDate));
                AppUtilities.showLogs("EventActivity", "---- current date after object end date----" + currentDate.after(showEndDate));
                // Example: scan start 10:00 today and end 12:00; at 11:00 the event is ongoing,
                // and at 13:00 both times have passed, so it is listed as finished.
                if (!currentDate.after(scanStartDate) || !currentDate.after(showEndDate)) {
                    //unless both the scan start time and the end time are passed, the event is marked as ongoing
                    EventModel model = list.get(i);
                    model.isOnGoingEvent = true;
                    currentDayEventList.add(model);

                    AppUtilities.showLogs("EventActivity", "----current-----1");
                } else {
                    EventModel model = list.get(i);
                    model.isOnGoingEvent = false;
                    currentDayEventList.add(model);
                    AppUtilities.showLogs("EventActivity", "---invalid------5");
                }
            } else if (currentDate.before(scanStartDate)) {
                //event is upcoming events
                AppUtilities.showLogs("EventActivity", "---------upcoming--2");

                // Upcoming events keep whatever isOnGoingEvent value they already had.
                upcomingDayEventList.add(list.get(i));
            } else if (currentDate.after(scanStartDate)
                    && currentDate.before(showEndDate)) {
                //events is on going
                AppUtilities.showLogs("EventActivity", "---current------3");
                EventModel model = list.get(i);
                model.isOnGoingEvent = true;
                currentDayEventList.add(model);
            } else if (currentDate.after(scanStartDate) && currentDate.after(showEndDate)) {

                //events is past but still in same day mark then as complete
                AppUtilities.showLogs("EventActivity", "---invalid------4");
                //this will be past events which has been completed
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(showEndDate);
                if (endCalendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && endCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    EventModel model = list.get(i);
                    model.isOnGoingEvent = false;
                    currentDayEventList.add(model);
                    AppUtilities.showLogs("EventActivity", "---invalid------6");
                }
            }
        }

        // Today's section comes first, and each section starts with a header model whose only set
        // field is title; within a section the input order is kept.
        if (currentDayEventList.size() > 0) {
            EventModel eventHeader = new EventModel();
            eventHeader.title = mContext.getString(R.string.today_text);
            mainList.add(0, eventHeader);
            mainList.addAll(currentDayEventList);
        }

        if (upcomingDayEventList.size() > 0) {
            EventModel eventHeader = new EventModel();
            eventHeader.title = mContext.getString(R.string.upcoming_events_text);
            upcomingDayEventList.add(0, eventHeader);
            mainList.addAll(upcomingDayEventList);
        }

        return mainList;
    }

    private void showLoading() {
        rlBlurBackground.setVisibility(View.VISIBLE);
        // Moves focus to the overlay while the list is loading.
        rlBlurBackground.requestFocus();
    }

}
