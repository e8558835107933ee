/*
 * Shows one event's tickets in alphabetical sections, read page by page from the local ticket
 * table. onCreate takes the event from the intent extras and the stored filter from the database.
 * It then shows stored rows, or starts a sync when there are none. Sync, search, filter and scan
 * results all rebuild the list through clearList and loadNextPage, which share the offset,
 * last-header and header-position fields. The scan button opens either the cordless scanner picker
 * or the camera scanner. Returning from the camera scanner reloads the rows shown so far without
 * moving the list.
 */
package com.privivex.android.UI;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvomex.scanner.ConnectedDeviceListFragment;
import com.belvomex.scanner.SingleEntryApplication;
import com.privivex.android.Adapter.TicketListAdapter;
import com.privivex.android.Async.TicketListAsync;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Fragment.FilterDialogFragment;
import com.privivex.android.Fragment.ScanUnscanDialogFragment;
import com.privivex.android.Interface.IFilterSearchCallback;
import com.privivex.android.Interface.IRefreshTicketListCallback;
import com.privivex.android.Interface.ITicketListCallback;
import com.privivex.android.Model.TicketAlertModel;
import com.privivex.android.Model.TicketModel;
import com.privivex.android.R;
import com.privivex.android.Utilities.AppConstant;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.Utilities.AppUtilities;
import com.privivex.android.Utilities.TicketCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zXingScanner.ZXingScannerActivity;

/**
 * Lists the tickets of one event in alphabetical sections, synced from the server by
 * TicketListAsync, and pages more in from the ticket table as the list scrolls. Sync results come
 * back through onSuccess/onError and reach the views through the handler.
 */
public class TicketListActivity extends AppCompatActivity implements IRefreshTicketListCallback, IFilterSearchCallback, ITicketListCallback {

    /**
     * The cordless scanner last chosen in ConnectedDeviceListFragment.
     */
    public static String connectedCHSId;
    /**
     * Request code of the scanner screen, and the result code it returns when closed.
     */
    public static int requestCode = 101;
    public static int resultCode = 102;

    /**
     * The activity itself, used wherever a Context is needed.
     */
    private Context mContext;
    private ListView mListView;
    private TicketListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout rlBlurBackground;
    private TextView tvMessage;
    private TextView noTicketTextView;
    private ImageView infoImageButton;
    private ImageView backImageButton;
    private ImageView filterImageButton;
    private Button scanButton;
    private DatabaseHelper mDatabaseHelper;

    /**
     * Read from the launching intent and passed on unchanged to EventDetailsActivity, the filter
     * dialog and the scanner screens.
     */
    private String mDateId, mVenueId, mEventName, mShowStartDate, mShowEndDate, mScanTime;
    /**
     * Comma-joined ticket type ids of the filter, or null for all types.
     */
    private String mFilterId;
    /**
     * Trimmed search text; an empty value means no search, and a filter or the full list applies
     * instead.
     */
    private String mSearchText = "";
    /**
     * Keeps a second sync from starting while one is running; set in fetchDataFromNetwork and
     * cleared only in the handler.
     */
    private boolean isDataLoading = false;
    /**
     * Written by onError before it sends its message, so the handler sees the code of the failure
     * it is reporting.
     */
    private int errorCode;

    // Paging state: ticket rows loaded so far (headers not counted), whether a full page came last,
    // the title of the last header added and the position of each header row.
    private int mLoadedCount = 0;
    private boolean hasMoreTickets = false;
    private String mLastTitle;
    /**
     * The same map object is handed to the adapter; clearList swaps in a new one, and loadNextPage
     * gives that one to the adapter.
     */
    private HashMap<String, Integer> mTitleIndexMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_list);
        getWindow().setBackgroundDrawable(null);
        mContext = TicketListActivity.this;
        SingleEntryApplication.setScreenLog(TicketListActivity.this, AppConstant.ANALYTICS_SCREEN_TICKET_LIST);

        // The launching intent must carry these extras, since getExtras returns null when an
        // intent has none.
        Bundle bundle = getIntent().getExtras();
        mDateId = bundle.getString("date_id");
        mVenueId = bundle.getString("venue_id");
        mEventName = bundle.getString("name");
        mShowStartDate = bundle.getString("showStartDate");
        mShowEndDate = bundle.getString("showEndDate");
        mScanTime = bundle.getString("scanTime");

        mDatabaseHelper = DatabaseHelper.getDatabaseHelperInstance(mContext);
        // The filter chosen earlier for this venue and date, saved by getFilterID, so it persists
        // between visits.
        mFilterId = mDatabaseHelper.getEventFilterID(mVenueId, mDateId);
        init();
    }

    private void init() {
        mListView = findViewById(R.id.ticket_list);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        rlBlurBackground = findViewById(R.id.rl_blur_background);
        tvMessage = findViewById(R.id.tv_message);
        noTicketTextView = findViewById(R.id.no_ticket_textview);
        filterImageButton = findViewById(R.id.imageButton_filter_ticket_list);
        scanButton = findViewById(R.id.scan_button_ticket_list);
        EditText searchEditText = findViewById(R.id.search_edittext_ticket_list);
        // While the loading overlay is visible, it takes taps so they do not reach the list
        // underneath.
        rlBlurBackground.setClickable(true);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.brand);
        setToolbar();

        // The adapter starts empty; rows arrive only through loadNextPage.
        mAdapter = new TicketListAdapter(mContext, mTitleIndexMap, new ArrayList<TicketModel>());
        mListView.setAdapter(mAdapter);
        mListView.setFastScrollEnabled(true);
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setOnScrollListener(onScrollListener);
        filterImageButton.setOnClickListener(onClickListener);
        scanButton.setOnClickListener(onClickListener);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDataFromNetwork();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts from the first page. Trimming means text made only of spaces
                // counts as no search.
                mSearchText = s.toString().trim();
                reloadList();
            }
        });

        // Tickets already stored for the event show at once; otherwise the first sync fetches them.
        if (mDatabaseHelper.containsValue(mDateId, mVenueId)) {
            reloadList();
        } else {
            fetchDataFromNetwork();
        }
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.main_container_toolbar);
        TextView titleTextView = findViewById(R.id.textView_title_toolbar);
        infoImageButton = findViewById(R.id.imageButton_info_toolbar);
        backImageButton = findViewById(R.id.imageButton_back_toolbar);
        titleTextView.setText("" + mEventName);
        backImageButton.setVisibility(View.VISIBLE);
        infoImageButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_info_outline_white_24dp));
        infoImageButton.setVisibility(View.VISIBLE);
        backImageButton.setOnClickListener(onClickListener);
        infoImageButton.setOnClickListener(onClickListener);
        setSupportActionBar(toolbar);
    }

    /**
     * One listener serves the four buttons, told apart by comparing the view object.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backImageButton) {
                finish();
            } else if (view == infoImageButton) {
                Intent intent = new Intent(mContext, EventDetailsActivity.class);
                intent.putExtra("dateId", mDateId);
                intent.putExtra("startTime", mShowStartDate);
                intent.putExtra("endTime", mShowEndDate);
                intent.putExtra("scanTime", mScanTime);
                intent.putExtra("title", mEventName);
                startActivity(intent);
                // The details screen slides in from the bottom, and 0 gives this screen no exit
                // animation.
                overridePendingTransition(R.anim.anim_bottom_to_top, 0);
            } else if (view == filterImageButton) {
                FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("dateId", mDateId);
                // The current filter goes to the dialog, and the chosen one comes back through
                // getFilterID.
                bundle.putString("filteredId", mFilterId);
                filterDialogFragment.setArguments(bundle);
                filterDialogFragment.show(getSupportFragmentManager(), "FilterDialogFragment");
            } else if (view == scanButton) {
                startScanner();
            }
        }
    };

    /**
     * With hardware integration the paired cordless scanners are offered; otherwise the camera
     * scanner opens once the camera permission is granted.
     */
    private void startScanner() {
        if (AppConstant.isHardwareIntegrationEnabled) {
            // Going by the casts, element 0 is a String and element 1 a list of strings; when the
            // call returns null, the fragment gets nulls for both.
            Object[] devices = AppUtilities.getBluetoothConnectedDevice(mContext);
            ConnectedDeviceListFragment fragment;
            if (devices != null) {
                fragment = ConnectedDeviceListFragment.newInstance((ArrayList<String>) devices[1], mFilterId, mVenueId, mDateId, (String) devices[0]);
            } else {
                fragment = ConnectedDeviceListFragment.newInstance(null, mFilterId, mVenueId, mDateId, null);
            }
            fragment.show(getSupportFragmentManager(), "ConnectedDeviceListFragment");
        } else if (!AppUtilities.isCameraAvailable(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_camera_found_alert), Toast.LENGTH_SHORT).show();
        } else if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back in onRequestPermissionsResult, which opens the camera scanner
            // if the permission is granted.
            ActivityCompat.requestPermissions(TicketListActivity.this, new String[]{Manifest.permission.CAMERA}, AppConstant.MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            openCameraScannerActivity();
        }
    }

    private void openCameraScannerActivity() {
        Intent intent = new Intent(mContext, ZXingScannerActivity.class);
        intent.putExtra(AppConstant.KEY_CAMERA, true);
        intent.putExtra(AppConstant.KEY_VENUE_ID, mVenueId);
        intent.putExtra(AppConstant.KEY_DATE_ID, mDateId);
        intent.putExtra(AppConstant.KEY_FILTERS, mFilterId);
        // The result is matched in onActivityResult by this same static request code.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppConstant.MY_PERMISSIONS_REQUEST_CAMERA) {
            // grantResults is empty when the request was interrupted, so that case is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraScannerActivity();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers a refresh, since scans made on that screen may have changed
        // counts on rows already shown.
        if (requestCode == TicketListActivity.requestCode) {
            refreshList(false);
        }
    }

    /**
     * A tapped ticket gets the scan/unscan dialog, with what the venue's permissions, the ticket's
     * scan limit and its type's alert allow. Before the event's scan window nothing opens.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TicketModel ticketModel = (TicketModel) parent.getAdapter().getItem(position);
            // Header rows carry a section title and are not tickets, so a tap on one does nothing.
            if (!TextUtils.isEmpty(ticketModel.sectionTitle)) {
                return;
            }
            TicketCheck ticketCheck = new TicketCheck(mContext, ticketModel);
            // A true result means the event's scan window has not begun, so no dialog opens.
            if (ticketCheck.hasRemainingTime(mContext, AppUtilities.getCalender(ticketModel.showStartTime), ticketModel.scanTime, ticketModel.showEndTime)) {
                return;
            }
            TicketAlertModel ticketAlertModel = ticketCheck.checkForScanAlert();
            Bundle bundle = new Bundle();
            // Each action needs both the root-level permission and the ticket-level permission.
            bundle.putBoolean("scanAllowed", ticketCheck.checkRootLevelScanPermission() && ticketCheck.checkScanPermission());
            bundle.putBoolean("unScanAllowed", ticketCheck.checkRootLevelUnscanPermission() && ticketCheck.checkUnscanPermission());
            // The identification step is asked for only when the ticket type has an alert and that
            // alert is enabled; the alert's name then replaces the type name.
            bundle.putBoolean("checkForIdentification", ticketAlertModel != null && ticketAlertModel.alertEnabled);
            bundle.putString("ticketTypeName", ticketAlertModel != null ? ticketAlertModel.name : ticketModel.type_name);
            bundle.putString("title", ticketModel.name);
            bundle.putString("id", ticketModel.ticket);
            bundle.putString("barcode", ticketModel.barcode);
            bundle.putString("barcodeEncoded", ticketModel.barcode_encoded);
            // scan_num and scan_count must be numeric strings; parseInt throws
            // NumberFormatException otherwise.
            bundle.putInt("scanLimit", Integer.parseInt(ticketModel.scan_num));
            bundle.putInt("scanCount", Integer.parseInt(ticketModel.scan_count));
            ScanUnscanDialogFragment scanUnscanDialogFragment = new ScanUnscanDialogFragment();
            scanUnscanDialogFragment.setArguments(bundle);
            scanUnscanDialogFragment.show(getSupportFragmentManager(), "ScanUnscanDialogFragment");
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The next page is read from the table when the last row comes into view.
            if (hasMoreTickets && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                loadNextPage(false);
            }
            if (mListView.getChildAt(0) != null) {
                // Pull-to-refresh is on only when the first row sits at the very top, so dragging
                // down mid-list scrolls instead of syncing.
                mSwipeRefreshLayout.setEnabled(mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0);
            }
        }
    };

    /**
     * Syncs the event's tickets: everything on the first sync, afterwards only the changes since
     * the stored last sync time. A pull is ignored while a sync is running.
     */
    private void fetchDataFromNetwork() {
        if (isDataLoading) {
            return;
        }
        // Offline, the spinner from a pull is stopped and the stored rows are shown instead of
        // syncing.
        if (!AppUtilities.isConnectionAvailable(mContext)) {
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(mContext, mContext.getString(R.string.no_network_connection_text), Toast.LENGTH_SHORT).show();
            reloadList();
            return;
        }
        // The flag and the overlay are set before the task starts; both are undone only by the
        // handler.
        isDataLoading = true;
        showLoading();
        // This activity is the callback, so the task reports through onSuccess or onError.
        new TicketListAsync(mContext, tvMessage, mVenueId, mDateId, mDatabaseHelper.getLastTimeStamp(mDateId), this).execute();
    }

    @Override
    public void onSuccess(ArrayList<String> ticket) {
        // The handler was created on the main thread, so its message moves the view work there
        // whatever thread reports.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onError(String errorMessage, int code) {
        this.errorCode = code;
        handler.sendEmptyMessage(2);
    }

    /**
     * what == 1: a sync finished and the list is read again from the table; what == 2: it failed,
     * and a 401 ends the session.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both outcomes first hide the overlay, stop the spinner and allow the next sync.
            rlBlurBackground.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            isDataLoading = false;
            if (msg.what == 1) {
                reloadList();
            } else if (errorCode == 401) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                builder.setTitle("Session Expired ").setMessage("Your session has expired. Please sign-in again.")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // The event is logged before clearPref because the email is read
                                // from the preferences being cleared. NEW_TASK with CLEAR_TASK
                                // makes the login screen the only activity, so Back cannot return
                                // here.
                                mDatabaseHelper.clearTables(true, true, true, true);
                                SingleEntryApplication.setEventLog("session_expire", "email", AppSettings.getEmailID(mContext));
                                AppSettings.clearPref(mContext);
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mContext.startActivity(intent);
                            }
                        });
                builder.create().show();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.error_text), Toast.LENGTH_SHORT).show();
                reloadList();
            }
            // Returning false lets Handler.handleMessage run too, which does nothing for a plain
            // Handler.
            return false;
        }
    });

    /**
     * Shows the first page again for the current search and filter.
     */
    private void reloadList() {
        // The empty-text check runs after the first page, so it reflects the current search and
        // filter.
        clearList();
        loadNextPage(false);
        noTicketTextView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void clearList() {
        mAdapter.clear();
        // A new map rather than a cleared one; the adapter receives it through UpdateSectionList
        // in the next loadNextPage.
        mTitleIndexMap = new HashMap<>();
        mLoadedCount = 0;
        // With no last title, the first ticket of the next load always gets a header.
        mLastTitle = null;
    }

    /**
     * Appends the next page (search, filter or all tickets) with a header row before each new
     * first letter, "#" for tickets without a name. Returns whether a full page came.
     */
    private boolean loadNextPage(boolean afterScanUnscan) {
        // A search takes precedence over a filter, and a filter over the after-scan query. Only
        // the plain and after-scan queries ignore the search text. mLoadedCount is the row offset
        // for each query.
        int limit = AppConstant.paginationItemCount;
        List<TicketModel> tickets;
        if (!TextUtils.isEmpty(mSearchText)) {
            tickets = mDatabaseHelper.fetchSearchTicketList(mDateId, mVenueId, mSearchText, mFilterId, mLoadedCount, limit);
        } else if (!TextUtils.isEmpty(mFilterId)) {
            tickets = mDatabaseHelper.getFilteredTicketList(mDateId, mVenueId, mFilterId, mLoadedCount, limit);
        } else if (afterScanUnscan) {
            tickets = mDatabaseHelper.getTicketListAfterScanUnscan(mDateId, mVenueId, mLoadedCount);
        } else {
            tickets = mDatabaseHelper.getTicketList(mDateId, mVenueId, mLoadedCount, limit);
        }
        // A null result counts as an empty page, which ends paging.
        if (tickets == null) {
            tickets = new ArrayList<>();
        }
        List<TicketModel> rows = new ArrayList<>();
        for (TicketModel ticketModel : tickets) {
            // Example: "anna", "Ben", "bob" give header A, anna, header B, Ben, bob, because "b"
            // upper-cased equals "B". mLastTitle lasts across pages, so a letter continuing onto
            // the next page gets no second header.
            String title = TextUtils.isEmpty(ticketModel.name) ? "#" : ticketModel.name.substring(0, 1).toUpperCase();
            if (!title.equals(mLastTitle)) {
                TicketModel header = new TicketModel();
                header.sectionTitle = title;
                // The header's list position is the adapter's row count plus the rows built so far
                // in this page; for example, 53 and 2 put it at 55.
                mTitleIndexMap.put(title, mAdapter.getCount() + rows.size());
                rows.add(header);
                mLastTitle = title;
            }
            rows.add(ticketModel);
        }
        // Only tickets are counted, since this number is the database offset and headers are not
        // stored rows.
        mLoadedCount += tickets.size();
        // Example with a limit of 50: a page of 50 means more may follow, 37 means the end. With
        // exactly 50 tickets, the next load returns 0 and stops paging.
        hasMoreTickets = tickets.size() == limit;
        // The section positions are passed before the rows are added.
        mAdapter.UpdateSectionList(mTitleIndexMap);
        mAdapter.addAllList(rows);
        return hasMoreTickets;
    }

    @Override
    public void getFilterID(String filterID, boolean isFilter) {
        // Saved to the event's row as well, so onCreate restores it on the next visit.
        mFilterId = filterID;
        mDatabaseHelper.UpdateEvent(mVenueId, mDateId, filterID);
        reloadList();
    }

    /**
     * After a scan or unscan the rows shown so far are read again, and the list keeps its place.
     */
    @Override
    public void refreshList(boolean isScrollTo) {
        // Taken before clearList, since clearing empties the adapter.
        int position = mListView.getFirstVisiblePosition();
        // The number of tickets shown before the refresh; the rebuild reloads at least this many,
        // or all that remain.
        int loadedCount = mLoadedCount;
        clearList();
        // The loop body is empty because the loading happens in the condition. With pages of 50
        // and 120 tickets shown, it reads offsets 0, 50 and 100, then stops at 150 ≥ 120, or
        // earlier on a short page.
        while (loadNextPage(true) && mLoadedCount < loadedCount) {
        }
        // The index counts header rows too, which match the earlier ones when the letters of the
        // shown rows are unchanged.
        mListView.setSelection(position);
    }

    private void showLoading() {
        // While the overlay is visible, it blocks taps on the list until the handler hides it.
        rlBlurBackground.setVisibility(View.VISIBLE);
        rlBlurBackground.requestFocus();
    }
}
