/*
 * Shows the scan log list for one barcode passed in the launching Intent. onCreate shows a loading
 * overlay and starts TicketListInfoAsync, whose onSuccess and onError callbacks do not touch views
 * but pack the result into a Message (what 1 carries a JSONArray, what 2 an error text) for the
 * handler. The handler clears the overlay and the refresh spinner, then fills the RecyclerView
 * through ScanAdapter or shows the empty text, a toast or a session-expired dialog. A pull to
 * refresh runs the same fetch again, and errorCode is the state that onError leaves for the
 * handler to read.
 */
package com.privivex.android.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.privivex.android.Adapter.ScanAdapter;
import com.privivex.android.Async.TicketListInfoAsync;
import com.privivex.android.Interface.ITicketListInfoCallback;
import com.privivex.android.Model.ScanModel;
import com.privivex.android.R;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.Utilities.AppUtilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketInfoListActivity extends AppCompatActivity implements ITicketListInfoCallback, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = TicketInfoListActivity.class.getName();
    private RecyclerView mListView;
    /**
     * Holds the activity itself, used as the Context for toasts, the dialog and the login Intent.
     */
    private Context mContext = this;
    private ImageView backImageButton;
    /**
     * Starts as "" but is replaced in onCreate by the extra, which is null when the Intent lacks
     * "BarcodeId".
     */
    private String mBarcodeId = "";
    private RelativeLayout rlBlurBackground;
    private TextView tvMessage;
    private boolean isDataLoading = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isCallFromAutoSync = false;
    /**
     * Code passed to the last onError; the handler only looks at it when that error came with no
     * message text, and 401 picks the session dialog.
     */
    private int errorCode;
    private int visibleItemCount = 0;
    private TextView tvEmptyList;


    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_info_list);

        rlBlurBackground = findViewById(R.id.rl_blur_background);
        tvMessage = findViewById(R.id.tv_message);
        tvMessage.setText("Processing...");

        mListView = findViewById(R.id.ticket_info_list);
        tvEmptyList = findViewById(R.id.tv_emptyList_Info);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // A swipe calls onRefresh, which refetches without showing the overlay, since the spinner
        // already shows progress.
        swipeRefreshLayout.setOnRefreshListener(this);

        Intent receivedIntent = getIntent();
        if (receivedIntent != null) {
            mBarcodeId = receivedIntent.getStringExtra("BarcodeId");
        }
        Log.e("mBarcodeId : ", mBarcodeId + "");

        setToolbar();

        // The list stays hidden behind the overlay until the handler gets its first message; if no
        // callback ever arrives, the overlay stays up.
        showLoading();

        fetchTicketsFromNetwork();


    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.main_container_toolbar_logs);
        TextView toolbarTitle = findViewById(R.id.textView_title_toolbar_logs);
        backImageButton = findViewById(R.id.imageButton_back_toolbar_logs);
        toolbarTitle.setText(mContext.getString(R.string.ticket_history_text));
        backImageButton.setOnClickListener(onClickListener);
        setSupportActionBar(toolbar);
    }

    private void showLoading() {
        mListView.setVisibility(View.GONE);
        rlBlurBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the empty text, so each handler run starts from a plain list view and then shows
     * the empty text again if needed.
     */
    private void stopLoading() {
        mListView.setVisibility(View.VISIBLE);
        rlBlurBackground.setVisibility(View.GONE);
        tvEmptyList.setVisibility(View.GONE);
    }

    /**
     * With no barcode no task starts, so neither callback runs and the overlay and spinner are
     * never cleared.
     */
    private void fetchTicketsFromNetwork() {
        if (mBarcodeId != null) {
            new TicketListInfoAsync(mContext, mBarcodeId, this).execute();
        }
    }

    @Override
    public void onSuccess(JSONArray response) {
        Log.e(TAG, "response: " + response.toString());
        // Only the handler changes views; both callbacks send to it in the same way.
        Message message = new Message();
        message.obj = response;
        message.what = 1;
        handler.sendMessage(message);
    }

    @Override
    public void onError(String errorMessage, int errorCode) {
        Message message = new Message();
        message.what = 2;
        // A null text here sends the handler to the errorCode check instead of a toast.
        message.obj = errorMessage;
        handler.sendMessage(message);
        this.errorCode = errorCode;

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The one listener is shared, so it compares the clicked view against the back button
            // before closing.
            if (v == backImageButton) {
                finish();
            }
        }
    };

    @Override
    public void onRefresh() {
        fetchTicketsFromNetwork();
    }

    /**
     * Built with no Looper argument, so it runs on the thread that created the activity, the main
     * thread, where view changes are allowed.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {

            // Done first for both message kinds, so loading ends even when the parsing below
            // throws.
            stopLoading();
            swipeRefreshLayout.setRefreshing(false);

            try {
                if (msg.what == 1) {
                    JSONArray scanLogArray = (JSONArray) msg.obj;
                    Log.e(TAG, "scanLogArray: " + scanLogArray.toString());
                    // An empty array, such as [], has length 0 and shows the empty text in place
                    // of the list.
                    if (scanLogArray != null && scanLogArray.length() > 0) {
                        Gson gson = new Gson();
                        ArrayList<ScanModel> scanModelList = new ArrayList<>();
                        if (scanLogArray != null) {
                            for (int i = 0; i < scanLogArray.length(); i++) {
                                JSONObject current = scanLogArray.getJSONObject(i);
                                // Each object is turned back into a JSON string so that Gson can
                                // map its fields onto ScanModel.
                                scanModelList.add(gson.fromJson(current.toString(), ScanModel.class));
                            }
                        }
                        // A new adapter per response replaces the whole list instead of adding to
                        // it.
                        ScanAdapter scanAdapter = new ScanAdapter(scanModelList);

                        mListView.setAdapter(scanAdapter);
                    } else {
                        mListView.setVisibility(View.GONE);
                        tvEmptyList.setVisibility(View.VISIBLE);
                    }
                } else if (msg.what == 2) {
                    mListView.setVisibility(View.GONE);
                    tvEmptyList.setVisibility(View.VISIBLE);
                    if (msg.obj != null) {
                        // Server text is shown as is, behind a leading space.
                        Toast.makeText(mContext, " " + msg.obj,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (errorCode == 401) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            // Not cancelable, so the only way out is OK, which signs the user out.
                            builder.setTitle("Session Expired ")
                                    .setMessage("Your session has expired. Please sign-in again.")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Clears every key in the preferences file, the stored
                                            // token included, not just the session.
                                            AppSettings.clearPref(mContext);
                                            dialog.cancel();
                                            Intent intent = new Intent(mContext, LoginActivity.class);
                                            // NEW_TASK with CLEAR_TASK removes all open
                                            // activities, so Back cannot return here; NO_HISTORY
                                            // keeps login off the back stack once it is left.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            mContext.startActivity(intent);
                                        }
                                    });
                            final AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.error_text),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception ex) {
                // A JSON or Gson failure is only logged; the list stays as set before the throw.
                AppUtilities.showLogs("TicketInfoListActivity", "---handler error|" + ex);
            }
            // False lets the Handler's own handleMessage run too, which does nothing by default.
            return false;
        }
    });

}
