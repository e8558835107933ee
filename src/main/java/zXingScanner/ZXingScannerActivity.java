/*
 * Runs a ticket check-in scan screen that reads codes either from the camera through
 * ZXingScannerView or, when camera mode is off, from decoded-data broadcasts, and sends both into
 * processQRCode. processQRCode looks the code up in the local database for the chosen venue and
 * date, then checks the show time window, root-level permission, type filters, alerts and
 * duplicates in that order. On success it raises the stored scan count and writes a check-in
 * record. Each outcome sets the shared overlay fields before showScanStatusOverlay and
 * showTicketView read them, plays a sound, and posts a reset runnable that restores the idle frame
 * after mResetScanDelay. Alert-enabled tickets defer recording to the isUserWantsToScanTicket
 * callback.
 */
package zXingScanner;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.belvomex.scanner.SingleEntryApplication;
import com.privivex.android.DAOModel.ScanInfoDAOModel;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Interface.IRefreshTicketListCallback;
import com.privivex.android.Interface.IScanTicketCallback;
import com.privivex.android.Model.TicketAlertModel;
import com.privivex.android.Model.TicketModel;
import com.privivex.android.R;
import com.privivex.android.UI.TicketListActivity;
import com.privivex.android.Utilities.AppConstant;
import com.privivex.android.Utilities.AppUtilities;
import com.privivex.android.Utilities.TicketCheck;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Receives camera results through the ResultHandler interface and the answer to a ticket alert
 * prompt through IScanTicketCallback.
 */
public class ZXingScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, IScanTicketCallback {
    /**
     * Drawable for the large scan frame; every outcome branch sets it before
     * showScanStatusOverlay, and both reset runnables put it back to the idle frame.
     */
    private int mFrameOverlayResourceId;
    /**
     * Status badge on the ticket card, set only on the success and duplicate paths and read by
     * showTicketView.
     */
    private int mTicketOverlayResourceId;

    private ZXingScannerView mScannerView;
    private Context mContext;
    private ImageButton mCameraLEDButton;
    private LinearLayout mTicketLayoutMainContainer;
    private TextView mTicketIdView;
    private TextView mTicketType;
    private TextView mCustNameView;
    private ImageView mTicketScanStatusView;
    private ImageView mScanStatusOverlayImageView;
    private LinearLayout mScanStatusOverlayMainContainer, mScanOverlayCHSContainer;
    private boolean mBarcodeScanned = false;
    private Handler mScannerHandler;
    /**
     * Milliseconds between showing a result and the reset. In camera mode the view delivers no new
     * result until resetCamera resumes the preview, so this is also the least gap between two
     * reads.
     */
    private long mResetScanDelay = 500;
    private DatabaseHelper mDatabaseHelper;
    /**
     * A non-null mTestScan marks test mode, where any code is shown as a success with no database
     * lookup; venue, date and filters are only read when it is null.
     */
    private String mVenueId, mDateId, mTestScan, mSelectedFilters;
    int scanCount;
    private TicketModel mTicketModel;
    private TicketAlertModel ticketAlertModel;
    private IRefreshTicketListCallback iRefreshTicketListCallback;
    /**
     * Fixed from the launch intent for the activity's whole life: true drives the camera view,
     * false drives the broadcast receiver.
     */
    private boolean isCamera = false,isCameraScan;
    private boolean cameraInUSe = false;

    /**
     * Broadcast input path: the decoded code arrives as a char array extra and goes through the
     * same processQRCode as a camera result.
     */
    BroadcastReceiver decodeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtilities.showLogs("ConnectedDeviceListFragment","-zxing--decodeBroadcastReceiver|");

            char[] decodedData = intent.getCharArrayExtra(SingleEntryApplication.EXTRA_DECODEDDATA);
            String decodedString = new String(decodedData);
            processQRCode(decodedString);
        }
    };

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Keeps the display from sleeping between scans, since no touch input happens while codes
        // are presented.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.custom_view_camera_preview_view_finder);

        mScannerView = findViewById(R.id.scanner_view);
        mCameraLEDButton = findViewById(R.id.imageButtonLED);

        mTicketLayoutMainContainer = findViewById(R.id.ticket_success_mainContainer);

        mTicketIdView = findViewById(R.id.id_textview_ticket_scanned);
        mCustNameView = findViewById(R.id.name_textview_ticket_scanned);
        mTicketType = findViewById(R.id.ticket_type_textview_ticket_scanned);
        mTicketScanStatusView = findViewById(R.id.overlay_imageview_ticket_scanned);

        mScanStatusOverlayImageView = findViewById(R.id.scan_status_overlay_imageView);
        mScanStatusOverlayMainContainer = findViewById(R.id.scan_status_overlay_mainContainer);
        mScanOverlayCHSContainer = findViewById(R.id.scan_chs_on_overlay_container);

        mContext = this;
        mDatabaseHelper = DatabaseHelper.getDatabaseHelperInstance(mContext);
        mScannerHandler = new Handler();

        setToolBar();


        // The flash button is offered only when the device reports a camera flash.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            mCameraLEDButton.setVisibility(View.VISIBLE);
        } else {
            mCameraLEDButton.setVisibility(View.GONE);
        }

        mTestScan = getIntent().getStringExtra(AppConstant.KEY_SCAN_TYPE);
        isCamera = getIntent().getBooleanExtra(AppConstant.KEY_CAMERA, false);
        AppUtilities.showLogs("ConnectedDeviceListFragment","-on create-ZXingScannerActivity-isCamera|"+isCamera);
        if (mTestScan == null){
            mVenueId = getIntent().getStringExtra(AppConstant.KEY_VENUE_ID);
            mDateId = getIntent().getStringExtra(AppConstant.KEY_DATE_ID);
            mSelectedFilters = getIntent().getStringExtra(AppConstant.KEY_FILTERS);
        }

        // Starts on the idle frame, the same one the reset runnables restore.
        mFrameOverlayResourceId = R.drawable.ic_ticket_scan_overlay;
        mScanStatusOverlayImageView.setImageResource(R.drawable.ic_ticket_scan_overlay);
        mScanStatusOverlayMainContainer.setVisibility(View.VISIBLE);

        if (isCamera){
            mScanOverlayCHSContainer.setVisibility(View.GONE);
            mScannerView.setVisibility(View.VISIBLE);
            // The LED click handler casts this tag to boolean, so it has to be set in both
            // branches before any click, or unboxing a null tag would throw.
            mCameraLEDButton.setTag(false);
            mScannerView.setAutoFocus(true);

        }else {
            mScanOverlayCHSContainer.setVisibility(View.VISIBLE);
            mScannerView.setVisibility(View.GONE);
            mCameraLEDButton.setTag(false);
    }

        mCameraLEDButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flash on or off state lives in the button's tag; each click flips it and
                // swaps the icon to match.
                boolean ledStatus = (boolean) view.getTag();

                if (!ledStatus) {
                    mScannerView.setFlash(true);
                    mCameraLEDButton.setTag(true);

                    mCameraLEDButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_flash_on));

                } else {
                    mScannerView.setFlash(false);
                    mCameraLEDButton.setTag(false);

                    mCameraLEDButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_flash_off));
                }
            }
        });

        if (!isCamera){//for chs on
            // Registered only in broadcast mode and not exported, so only broadcasts from this app
            // reach it. onStop unregisters it and onRestart registers it again, keeping the pairs
            // balanced.
            IntentFilter intentFilter = new IntentFilter(SingleEntryApplication.NOTIFY_DECODED_DATA);
            ContextCompat.registerReceiver(this, decodeBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // the receiver was unregistered in onStop
        if (!isCamera){//for chs on
            ContextCompat.registerReceiver(this, decodeBroadcastReceiver, new IntentFilter(SingleEntryApplication.NOTIFY_DECODED_DATA), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtilities.showLogs("ConnectedDeviceListFragment","-on onResume-ZXingScannerActivity-isCamera|"+isCamera);
        if (Build.VERSION.SDK_INT >= 6.0) {
            // Without the camera permission the activity closes; this check runs in both modes.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }

        if (isCamera){
            // The result handler is set again each time the camera starts, and onPause stops the
            // camera again, so it is held only while the activity is in the foreground.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (isCamera){
            mScannerView.stopCamera();
        }
    }

    /**
     * Builds the toolbar. Its back button sets the result code TicketListActivity expects and
     * closes the screen with a top-to-bottom exit animation.
     */
    private void setToolBar() {
        Toolbar mToolbar = findViewById(R.id.main_container_toolbar);
        TextView mToolbarTitle = findViewById(R.id.textView_title_toolbar);
        ImageView mToolbarBack = findViewById(R.id.imageButton_back_toolbar);
        mToolbarBack.setVisibility(View.VISIBLE);
        mToolbarTitle.setText(getString(R.string.scan_text));
        mToolbarBack.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_keyboard_arrow_down_white_24dp));
       mToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overridePendingTransition(0,R.anim.anim_top_to_bottom);
                setResult(TicketListActivity.resultCode);
                finish();
            }
        });

        setSupportActionBar(mToolbar);
    }

    @Override
    public void handleResult(Result rawResult) {
        processQRCode(rawResult.getText());
    }

    @Override
    public void isUserWantsToScanTicket(boolean isUserWantsToScan, Object barCodeEncoded) {
        if (isUserWantsToScan) {
            try {
                // scan_count is kept as text, so a non-numeric value throws here and is caught. In
                // that case nothing is recorded and only the reset is scheduled.
                scanCount = Integer.parseInt(mTicketModel.scan_count);
                scanCount = scanCount + 1;
                // The new count is written with a leading space, for example a stored "2" becomes
                // " 3".
                mDatabaseHelper.updateScanCount(barCodeEncoded.toString(), " " + scanCount);
                AppUtilities.showLogs("ZBarScannerActivity","----scann count|"+scanCount+"---barcode|"+barCodeEncoded);

                // Check-in record keyed by the encoded barcode and stamped with the current time;
                // createOrUpdate writes it whether or not a matching row already exists.
                ScanInfoDAOModel scanInfoDAOModel = new ScanInfoDAOModel(barCodeEncoded.toString(), new Date(), AppConstant.SCAN_CHECKIN);
                mDatabaseHelper.getScanInfoDao().createOrUpdate(scanInfoDAOModel);

                mFrameOverlayResourceId = R.drawable.ic_ticket_scan_success_overlay;
                mTicketOverlayResourceId = R.drawable.ic_ticket_scanned_overlay;

                showTicketView();
                showScanStatusOverlay();

                drawOverlaysPlaySound("success.wav");
            } catch (Exception e) {
                e.printStackTrace();
                drawOverlaysPlaySound(null);
            }

        } else {
            AppUtilities.showLogs("ZXingScannerActivity","-----1111--Constant.isCHSOn|"+ AppConstant.isCHSOn);
            if (isCamera){
                mScannerHandler.postDelayed(resetCamera, mResetScanDelay);
            }else {
                mScannerHandler.postDelayed(resetCHSLayout, mResetScanDelay);
            }

        }
    }

    /**
     * Decides the scan outcome. Early exits for test mode, the time window, filters and the alert
     * prompt each handle their own feedback. All other paths fall through to the shared sound and
     * frame update at the end. The alert exit is the only one that posts no reset here, because
     * the callback does that.
     */
    private void processQRCode(String barCodeString) {
        try {
            mBarcodeScanned = true;
            AppUtilities.showLogs("ZBarScannerActivity", "------------processQRCode|" + barCodeString);

            String beepSoundName = "success.wav";

            // Test mode: any code is a success, and the ticket card stays hidden.
            if (mTestScan != null) {
                mFrameOverlayResourceId = R.drawable.ic_ticket_scan_success_overlay;
                drawOverlaysPlaySound("success.wav");

                showScanStatusOverlay();
                return;
            }

            //fetching ticket model
            mTicketModel = mDatabaseHelper.getTicketByQrCode(barCodeString, mVenueId, mDateId);

            //checking if ticket model exists
            if (mTicketModel != null) {

                String ticketTypeId = mTicketModel.type_id;
                String ticketQRCode = mTicketModel.barcode; // qr code
                String ticketEncodedQRCode = mTicketModel.barcode_encoded;

                TicketCheck ticketCheck = new TicketCheck(mContext, mTicketModel);
                Date showStartDate = AppUtilities.getDateFromString(mTicketModel.showStartTime);

                Calendar calendar = Calendar.getInstance();

                AppUtilities.showLogs(TicketListActivity.class.getSimpleName(), "current date---" + showStartDate + "----mEventStartTime|" + mTicketModel.showStartTime + "---mEventEndTime|" + mTicketModel.showEndTime);

                // The calendar starts at the show start time. When hasRemainingTime returns true
                // the scan is dropped silently: a null sound name skips the sound but still
                // schedules the reset.
                calendar.setTime(showStartDate);
                if (ticketCheck.hasRemainingTime(mContext, calendar, mTicketModel.scanTime, mTicketModel.showEndTime)){
                    drawOverlaysPlaySound(null);
                    return;
                }else if (ticketCheck.checkRootLevelScanPermission()) {
                    beepSoundName = "success.wav";

                    // Null filters means every ticket type is allowed. A type id that is not one of
                    // the comma-joined filter ids is rejected with a toast and the filtered-out overlay.
                    if (mSelectedFilters != null) {
                        // Example: filters "3,7" split into "3" and "7"; a ticket of type "7"
                        // passes, while type "5" gets the filtered-out frame and a toast.
                        if (!Arrays.asList(mSelectedFilters.split(",")).contains(ticketTypeId)){
                            beepSoundName = "success.wav";

                            Toast.makeText(mContext, R.string.alert_ticket_applied_filter_error, Toast.LENGTH_SHORT).show();
                            mFrameOverlayResourceId = R.drawable.ic_scan_overlay_filtered_out;
                            drawOverlaysPlaySound(beepSoundName);
                            showScanStatusOverlay();

                            return;
                        }
                    }

                    // Fetched before the permission check because showTicketView uses its name as
                    // the type label, on the duplicate path too.
                    ticketAlertModel = ticketCheck.checkForScanAlert();
                    // A failed scan permission is treated as a duplicate: error sound, duplicate
                    // frame and badge, with the ticket card still shown.
                    if (ticketCheck.checkScanPermission()) {

                        if (ticketAlertModel.alertEnabled) {
                            // Hands the decision to a prompt with this activity as callback and
                            // returns with no sound or reset, so the frame stays as it is until
                            // isUserWantsToScanTicket runs.
                            ticketCheck.ticketAlertNotification(mContext, this, ticketEncodedQRCode,ticketAlertModel.name);

                            return;
                        } else {
                            scanCount = Integer.parseInt(mTicketModel.scan_count);
                            scanCount = scanCount + 1;
                            mDatabaseHelper.updateScanCount(ticketEncodedQRCode, " " + scanCount);
                            ScanInfoDAOModel scanInfoDAOModel = new ScanInfoDAOModel(ticketEncodedQRCode, new Date(), AppConstant.SCAN_CHECKIN);
                            mDatabaseHelper.getScanInfoDao().createOrUpdate(scanInfoDAOModel);

                            mFrameOverlayResourceId = R.drawable.ic_ticket_scan_success_overlay;
                            mTicketOverlayResourceId = R.drawable.ic_ticket_scanned_overlay;

                            AppUtilities.showLogs("ZBarScannerActivity", "------------scan success");
                        }
                    } else {
                        AppUtilities.showLogs("ZBarScannerActivity", "------------duplicate");

                        beepSoundName = "error.wav";
                        mFrameOverlayResourceId = R.drawable.ic_scan_overlay_duplicate;
                        mTicketOverlayResourceId = R.drawable.ic_ticket_duplicate_overlay;
                    }

                    // Reached on both success and duplicate, after the badge resource has been
                    // chosen.
                    showTicketView();

                } else {
                    beepSoundName = "error.wav";
                    mFrameOverlayResourceId = R.drawable.ic_ticket_scan_error_overlay;

                    AppUtilities.showLogs("ZBarScannerActivity", "------------no root level permission");
                }
            } else {
                beepSoundName = "error.wav";
                mFrameOverlayResourceId = R.drawable.ic_ticket_scan_error_overlay;

                AppUtilities.showLogs("ZBarScannerActivity", "------------no ticket");
            }

            // Shared tail for success, duplicate, no-permission and no-ticket outcomes.
            drawOverlaysPlaySound(beepSoundName);

            showScanStatusOverlay();
        }catch (Exception e){
            // Any failure, such as a non-numeric scan count, skips all feedback but still
            // schedules the reset so scanning can go on.
            e.printStackTrace();
            drawOverlaysPlaySound(null);
        }
    }

    /**
     * A null or empty sound name skips the sound. The reset is posted in every case, so each
     * outcome returns to the idle screen after mResetScanDelay.
     */
    private void drawOverlaysPlaySound(String beepSoundName) {
        if (!TextUtils.isEmpty(beepSoundName)) {
            AppUtilities.ringAndVibrate(mContext,beepSoundName);
        }

        AppUtilities.showLogs("ZXingScannerActivity","----2222---Constant.isCHSOn|"+AppConstant.isCHSOn);

        if (isCamera) {
            mScannerHandler.postDelayed(resetCamera, mResetScanDelay);
        }else {
            mScannerHandler.postDelayed(resetCHSLayout, mResetScanDelay);
        }


    }

    /**
     * Shows whichever frame the last outcome chose in mFrameOverlayResourceId.
     */
    private void showScanStatusOverlay() {
        mScanStatusOverlayImageView.setImageResource(mFrameOverlayResourceId);
    }

    private void showTicketView() {
        // Test mode and no-ticket paths have no model, so the card stays hidden.
        if (mTicketModel == null) {
            return;
        }

        mTicketScanStatusView.setImageResource(mTicketOverlayResourceId);
        mTicketIdView.setText(mTicketModel.ticket);
        mCustNameView.setText(mTicketModel.name);
        // The type label comes from the alert model, not the ticket model, so ticketAlertModel
        // must be set before this call.
        mTicketType.setText(ticketAlertModel.name);

        mTicketLayoutMainContainer.setVisibility(View.VISIBLE);
        // Brought to front so the card draws above the scanner view and the frame overlay.
        mTicketLayoutMainContainer.bringToFront();
    }

    /**
     * This restores the default frame, hides the ticket card, and resumes the preview with this
     * activity as the result handler so the next code can be read.
     */
    private Runnable resetCamera =  new Runnable() {
        @Override
        public void run() {
            mFrameOverlayResourceId = R.drawable.ic_ticket_scan_overlay;
            mScanStatusOverlayImageView.setImageResource(mFrameOverlayResourceId);
            mTicketLayoutMainContainer.setVisibility(View.GONE);


            mScannerView.resumeCameraPreview(ZXingScannerActivity.this);
        }
    };

    /**
     * Same idle restore as resetCamera, but with no preview to resume, since broadcast mode does
     * not use the camera view.
     */
    private Runnable resetCHSLayout =  new Runnable() {
        @Override
        public void run() {
            mFrameOverlayResourceId = R.drawable.ic_ticket_scan_overlay;
            mScanStatusOverlayImageView.setImageResource(mFrameOverlayResourceId);
            mTicketLayoutMainContainer.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();

        if (!isCamera){//for chs on
            // Matches the registrations in onCreate and onRestart; in camera mode nothing was
            // registered, so nothing is unregistered.
            unregisterReceiver(decodeBroadcastReceiver);
        }
    }

    /**
     * Tries to open the default camera and returns true when Camera.open throws a
     * RuntimeException, which means the camera is busy or unavailable, and false when it opens.
     */
    public boolean isCameraUsebyApp() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            return true;
        }
        return false;
    }
}
