/*
 * Shows a settings and about screen as a single ListView whose rows setAdapter builds once, with
 * each click dispatched by row position in the listener set up in onCreate. Two rows report sync
 * state, and a Handler loop rereads it from DatabaseHelper and updates those rows while the
 * activity is started. onStart and onStop start and stop that loop along with a battery receiver,
 * whose last reading goes into feedback mail. Other rows run a test scan (either a
 * connected-device dialog or a camera scanner behind the CAMERA permission), open store and web
 * pages, or show a logout dialog that clears local data and returns to LoginActivity in a new
 * task.
 */
package com.privivex.android.UI;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.belvomex.scanner.ConnectedDeviceListFragment;
import com.belvomex.scanner.SingleEntryApplication;
import com.privivex.android.Adapter.AboutAdapter;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Model.AboutModel;
import com.privivex.android.R;
import com.privivex.android.Utilities.AppConstant;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.Utilities.AppUtilities;
import com.privivex.android.utils.Helper;

import java.util.ArrayList;

import zXingScanner.ZXingScannerActivity;

public class AboutActivity extends AppCompatActivity {
    private Context mContext;
    private ListView mAboutListView;
    /**
     * Last battery text set by BatteryBroadcastReceiver, such as "57%". It stays null until the
     * first battery broadcast arrives and is passed as it is to the feedback mail.
     */
    String batteryPercent;
    WebView webview;
    private AboutAdapter aboutAdapter;
    private BroadcastReceiver mBatInfoReceiver;
    /**
     * Kept only so the dialog built for row 3 can be shown, and each click on that row replaces it
     * with a new instance.
     */
    private ConnectedDeviceListFragment mConnectedDeviceListFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The enter animation slides the screen up from the bottom, and the toolbar back button
        // plays the matching top-to-bottom exit.
        overridePendingTransition(R.anim.anim_bottom_to_top, 0);
        setContentView(R.layout.activity_about);
        SingleEntryApplication.setScreenLog(AboutActivity.this, AppConstant.ANALYTICS_SCREEN_SETTINGS);
        // mContext must be set before setToolBar and setAdapter run, because both read strings
        // through it.
        mContext = this;
        getWindow().setBackgroundDrawable(null);
        AppUtilities.showLogs("AboutActivity", "------GOOGLEANALYTICSID|YOUR_GOOGLE_ANALYTICS_ID");
        setToolBar();
        mAboutListView = findViewById(R.id.about_listview);
        mBatInfoReceiver = new BatteryBroadcastReceiver();
        // setAdapter needs mAboutListView to be found first, and it also starts the sync refresh
        // loop.
        setAdapter();
        // Positions match the rows built in setAdapter()
        mAboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position) {
                    case 3: {
                        // With hardware integration on, row 3 shows the connected-device dialog
                        // and returns at once. Otherwise it runs a camera test scan.
                        if (AppConstant.isHardwareIntegrationEnabled) {//hardware
                            FragmentManager fm = getSupportFragmentManager();
                            Object[] bluetoothInfo = AppUtilities.getBluetoothConnectedDevice(mContext);
                            if (bluetoothInfo != null) {
                                // Index 0 is cast to this phone's Bluetooth address and index 1 to
                                // the device list. A null result opens the same dialog with no
                                // devices and no address.
                                ArrayList devices = (ArrayList) bluetoothInfo[1];
                                String hostAddress = (String) bluetoothInfo[0];
                                mConnectedDeviceListFragment = ConnectedDeviceListFragment.newInstance(devices, null, null, null, hostAddress);
                            } else {
                                mConnectedDeviceListFragment = ConnectedDeviceListFragment.newInstance(null, null, null, null, null);
                            }
                            mConnectedDeviceListFragment.show(fm, "ConnectedDeviceListFragment");
                            return;
                        } else {
                            // On a device without a camera, the test scan only shows a Toast.
                            if (AppUtilities.isCameraAvailable(mContext)) {

                                if (Build.VERSION.SDK_INT < 6) {
                                    openCameraScannerActivity();
                                } else {
                                    // If the permission is already granted, the scanner opens at
                                    // once. Otherwise the result arrives later in
                                    // onRequestPermissionsResult.
                                    if (ContextCompat.checkSelfPermission(AboutActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(AboutActivity.this, Manifest.permission.CAMERA)) {
                                            AppUtilities.showLogs("AboutActivity", "----11111");
                                            Snackbar.make(mAboutListView, mContext.getString(R.string.camera_permission_msg), Snackbar.LENGTH_LONG).show();
                                        }
                                        // The request code must match the check in
                                        // onRequestPermissionsResult, which opens the scanner on
                                        // grant. The rationale Snackbar does not replace the
                                        // request, so the system dialog is still shown.
                                        ActivityCompat.requestPermissions(AboutActivity.this, new String[]{Manifest.permission.CAMERA}, AppConstant.MY_PERMISSIONS_REQUEST_CAMERA);
                                    } else {
                                        AppUtilities.showLogs("AboutActivity", "----33333");
                                        openCameraScannerActivity();
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_camera_found_alert), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                    case 6: {
                        // The market scheme asks a store app to open this app's page, by way of
                        // Helper.openViewAction.
                        String storeUrl = "market://details?id=com.privivex.android";
                        Helper.openViewAction(AboutActivity.this, Uri.parse(storeUrl));
                    }
                    break;
                    case 7: {
                        // batteryPercent can still be null here if no battery broadcast has been
                        // received since onStart.
                        AppUtilities.sendFeedbackMail(mContext, "", batteryPercent);
                    }
                    break;
                    case 8: {
                        // Rows 8 to 10 open web pages, and only the more-apps row uses Helper's
                        // single-top variant of the view action.
                        Helper.openViewSingleTopAction(AboutActivity.this, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                    }
                    break;
                    case 9: {
                        Helper.openViewAction(AboutActivity.this,Uri.parse("https://www.vendor.example/ticketing/terms-of-use/"));
                    }

                    break;
                    case 10: {
                        Helper.openViewAction(AboutActivity.this,Uri.parse("https://www.vendor.example/ticketing/privacy-policy/"));
                    }

                    break;
                    // Row 12 is logout. The title rows (0, 4, 11), the sync rows (1, 2) and the
                    // version row (5) fall to the default case and do nothing.
                    case 12: {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                        final LayoutInflater factory = LayoutInflater.from(mContext);
                        final View logoutView = factory.inflate(R.layout.view_logout, null);
                        alertDialogBuilder.setView(logoutView);
                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        View cancelButton = logoutView.findViewById(R.id.cancel_button);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.cancel();
                            }
                        });
                        View logoutButton = logoutView.findViewById(R.id.logout_button);
                        logoutButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The event log reads the email through AppSettings before
                                // clearPref is called, so it records the value in effect at
                                // logout.
                                DatabaseHelper.getDatabaseHelperInstance(mContext).clearTables(true, true, true, true);
                                SingleEntryApplication.setEventLog("Logout","email",AppSettings.getEmailID(mContext));
                                AppSettings.clearPref(mContext);
                                alertDialog.cancel();
                                finish();
                                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                                // CLEAR_TASK together with NEW_TASK starts LoginActivity as the
                                // root of a fresh task, so back cannot return to screens from the
                                // logged-out session.
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(loginIntent);
                                finish();
                            }
                        });
                    }
                    break;

                    default: {
                    }
                    break;
                }
            }
        });
    }

    /**
     * Uses the custom title and back views inside the toolbar layout. The back button is made
     * visible and shown as a down arrow because the screen slides in from the bottom.
     */
    private void setToolBar()
    {
        Toolbar toolbar = findViewById(R.id.main_container_toolbar);
        TextView titleToolbar = findViewById(R.id.textView_title_toolbar);
        ImageView backToolbarButton = findViewById(R.id.imageButton_back_toolbar);
        backToolbarButton.setVisibility(View.VISIBLE);
        backToolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit animation is set right after finish so the screen slides back down
                // instead of using the default transition.
                AboutActivity.this.finish();

                AboutActivity.this.overridePendingTransition(0,R.anim.anim_top_to_bottom);
            }
        });

        titleToolbar.setText(mContext.getString(R.string.about_text));
        backToolbarButton.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_keyboard_arrow_down_white_24dp));
        setSupportActionBar(toolbar);
    }
    /**
     * Builds the rows in a fixed order that the click positions in onCreate depend on: 0 status
     * title, 1 sync status, 2 sync description, 3 test scan, 4 about title, 5 version, 6 rating, 7
     * feedback, 8 more apps, 9 terms, 10 privacy, 11 logged-in title, 12 logout.
     */
    private void setAdapter(){
        ArrayList<AboutModel> aboutArrayList = new ArrayList<>();
        AboutModel statusTitle = new AboutModel();
        statusTitle.isTitle = true;
        statusTitle.label = " " + mContext.getString(R.string.status_text);
        aboutArrayList.add(statusTitle);

        // The sync row shows the state as its value, and the following title-styled row carries
        // the longer description. Both are set from the same isSyncDone result, just as updateList
        // does later.
        AboutModel syncTitleModel = new AboutModel();
        syncTitleModel.isTitle = false;
        syncTitleModel.label = " " + mContext.getString(R.string.sync_status_text);
        AboutModel syncDescription = new AboutModel();
        syncDescription.isTitle = true;
        boolean isInSync = DatabaseHelper.getDatabaseHelperInstance(mContext).isSyncDone();
        if(isInSync){
            syncTitleModel.value = mContext.getString(R.string.sync_status_in_sync_text);
            syncDescription.label = getString(R.string.sync_status_in_sync_description);

        }else{
            syncTitleModel.value = mContext.getString(R.string.sync_status_pending_text);
            syncDescription.label = getString(R.string.sync_status_pending_description);

        }
        aboutArrayList.add(syncTitleModel);
        aboutArrayList.add(syncDescription);

        AboutModel testScan = new AboutModel();

        testScan.isTitle = false;
        testScan.label = " " + mContext.getString(R.string.test_scan_text);

        aboutArrayList.add(testScan);


        AboutModel aboutTitle = new AboutModel();
        aboutTitle.isTitle = true;
        aboutTitle.label = " " + mContext.getString(R.string.about_text);
        aboutArrayList.add(aboutTitle);

        AboutModel mVersionModel = new AboutModel();
        // The version row is added only when the package lookup succeeds. If the lookup throws,
        // every later row moves up by one, and positions 6 to 12 in onCreate no longer point at
        // the same rows.
        try {
            String packageName = mContext.getPackageName();
            String version = mContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
            mVersionModel.isTitle = false;
            mVersionModel.label = " " + mContext.getString(R.string.version_text);

            mVersionModel.value = " " + version;
            aboutArrayList.add(mVersionModel);

        } catch (Exception e) {
            e.printStackTrace();
        }
        AboutModel mGiveRating = new AboutModel();
        mGiveRating.isTitle = false;
        mGiveRating.label = " " + mContext.getString(R.string.give_rating_text);
        aboutArrayList.add(mGiveRating);
        AboutModel mGiveFeedback = new AboutModel();
        mGiveFeedback.isTitle = false;
        mGiveFeedback.label = " " + mContext.getString(R.string.give_feedback_text);
        aboutArrayList.add(mGiveFeedback);
        AboutModel moreApps = new AboutModel();
        moreApps.isTitle = false;
        moreApps.label = " " + mContext.getString(R.string.more_apps_text);
        aboutArrayList.add(moreApps);
        AboutModel termsOfService = new AboutModel();
        termsOfService.isTitle = false;
        termsOfService.label = " " + mContext.getString(R.string.terms_of_service);
        aboutArrayList.add(termsOfService);
        AboutModel privacyPolicy = new AboutModel();
        privacyPolicy.isTitle = false;
        privacyPolicy.label = " " + mContext.getString(R.string.privacy_policy);
        aboutArrayList.add(privacyPolicy);
        AboutModel loggedInAs = new AboutModel();
        loggedInAs.isTitle = true;
        // With no stored email, the title is just the logged-in-as text. Otherwise the email is
        // appended after a space.
        if(TextUtils.isEmpty(AppSettings.getEmailID(mContext))){
            loggedInAs.label = mContext.getString(R.string.logged_in_as);
        }else {
            loggedInAs.label = mContext.getString(R.string.logged_in_as) + " " + AppSettings.getEmailID(mContext);
        }
        aboutArrayList.add(loggedInAs);

        AboutModel mLogout = new AboutModel();
        mLogout.isTitle = false;
        mLogout.label = " " + mContext.getString(R.string.logout_text);
        aboutArrayList.add(mLogout);
        aboutAdapter = new AboutAdapter(mContext, aboutArrayList);
        mAboutListView.setAdapter(aboutAdapter);
        // Starts the refresh loop with what 0. Each run reschedules itself, so the loop only ends
        // when onStop removes messages with what 0, and onStart starts it again.
        handler.sendEmptyMessageDelayed(0, AppConstant.STATUS_CALL_DURATION);
    }
    // Refreshes the sync status every five seconds
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each message refreshes the sync rows and then queues the next message with what 0,
            // so one message stays pending for as long as the loop runs.
            super.handleMessage(msg);
            updateList();
                handler.sendEmptyMessageDelayed(0, AppConstant.STATUS_CALL_DURATION);
        }
    };

    /**
     * Takes the two sync models back from the adapter and rewrites their value and label from a
     * fresh isSyncDone check. It then hands them back and calls notifyDataSetChanged so the
     * visible rows redraw.
     */
    private void updateList(){
        AboutModel syncTitleModel = aboutAdapter.getAboutModel();
        AboutModel syncDescription = aboutAdapter.getAboutModelDescription();
        // isTitle is set again so the description row keeps its title styling.
        syncDescription.isTitle = true;
        boolean isInSync = DatabaseHelper.getDatabaseHelperInstance(mContext).isSyncDone();
        if(isInSync){
            syncTitleModel.value = mContext.getString(R.string.sync_status_in_sync_text);
            syncDescription.label = getString(R.string.sync_status_in_sync_description);

        }else{
            syncTitleModel.value = mContext.getString(R.string.sync_status_pending_text);
            syncDescription.label = getString(R.string.sync_status_pending_description);

        }
        aboutAdapter.setAboutModel(syncTitleModel);
        aboutAdapter.setAboutModelDescription(syncDescription);
        aboutAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the shared isCHSOn flag is set, the flag is cleared and a STOP_EZ_PAIR broadcast is
        // sent. With the flag off, destroying the screen sends nothing.
        if (AppConstant.isCHSOn) {
            AppConstant.isCHSOn = false;
            Intent intent = new Intent(SingleEntryApplication.STOP_EZ_PAIR);
            this.sendBroadcast(intent);
        }
    }

    /**
     * Starts the scanner in camera mode and passes the test-scan label as the scan type. It is
     * reached from row 3 directly or after the camera permission is granted.
     */
    public void openCameraScannerActivity() {
        Intent mIntent = new Intent(mContext, ZXingScannerActivity.class);
        mIntent.putExtra(AppConstant.KEY_CAMERA, true);
        mIntent.putExtra(AppConstant.KEY_SCAN_TYPE, getString(R.string.test_scan_text));
        startActivity(mIntent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppConstant.MY_PERMISSIONS_REQUEST_CAMERA) {
            // An empty grantResults array, as happens when the request is interrupted, counts as a
            // denial, and the scanner does not open.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppUtilities.showLogs("AboutActivity", "permission granted");
                Toast.makeText(mContext, mContext.getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();

                openCameraScannerActivity();
            } else {
                AppUtilities.showLogs("AboutActivity", "permission denied");
                Toast.makeText(mContext, mContext.getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Stores the EXTRA_LEVEL value with a percent sign appended, using 0 when the extra is
     * missing. For example, a level of 57 gives "57%".
     */
    private class BatteryBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        batteryPercent = String.valueOf(level)+"%";
    }
}
    @Override
    protected void onStart() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level is delivered right
        // after registering and batteryPercent is filled soon after each start.
        registerReceiver(mBatInfoReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Restarts the refresh loop that onStop ended; on the first start setAdapter has already
        // started it.
        if (!handler.hasMessages(0)) handler.sendEmptyMessageDelayed(0, AppConstant.STATUS_CALL_DURATION);
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            // If unregistering throws, the catch sets the receiver field to null, so later stops
            // skip the unregister call.
            if (mBatInfoReceiver != null){
                unregisterReceiver(mBatInfoReceiver);
            }
        } catch (Exception e) {
            Log.i("", "broadcastReceiver is already unregistered");
            mBatInfoReceiver = null;
        }
        // Removing messages with what 0 stops the refresh loop while the screen is not visible,
        // and onStart queues it again.
        handler.removeMessages(0);

        super.onStop();
    }
    @Override
    public void onBackPressed() {
        // The system back press closes the screen without the exit animation that the toolbar back
        // button adds.
        super.onBackPressed();
    }
}
