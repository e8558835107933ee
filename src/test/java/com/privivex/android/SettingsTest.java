/*
 * Exercises AboutActivity, the settings list, reached as a user would through EventActivity's info
 * button by way of open. Rows are addressed by position, so the tests depend on the row order: 1
 * is sync status, 2 its description, 3 test scan, 6 to 10 the links and feedback, 11 logged in as,
 * and 12 logout. row flattens a position's visible texts into one string, and click fires an item
 * click at a position. Main-looper time is advanced to trigger the five-second sync-status
 * refresh. Permission, link fallback and logout are checked through the intents AboutActivity
 * starts.
 */
package com.privivex.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.privivex.android.DAOModel.ScanInfoDAOModel;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.UI.AboutActivity;
import com.privivex.android.UI.EventActivity;
import com.privivex.android.UI.LoginActivity;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.utils.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Date;

import zXingScanner.ZXingScannerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (AboutActivity) opened from the event list's info button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context context;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshStart();
        context = AppTestSupport.signIn();
        db = DatabaseHelper.getDatabaseHelperInstance(context);
    }

    // Sync status follows the queue every five seconds; "logged in as" names the stored email.
    @Test
    public void syncStatusRefreshesAndEmailShows() throws Exception {
        ListView list = list(open());
        // Right after opening, nothing is queued, so row 1 reads In sync.
        assertEquals("Sync status In sync", row(list, 1));
        assertEquals("Logged in as door@venue.example", row(list, 11));
        db.getScanInfoDao().create(new ScanInfoDAOModel("ENC100001", new Date(), 1));
        // Advancing the main looper by five seconds runs the periodic check once, and this time it
        // sees the queued scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Sync status Pending", row(list, 1));
        assertEquals(context.getString(R.string.sync_status_pending_description), row(list, 2));
    }

    // Back from another screen (test scan, another app) the sync status still refreshes.
    @Test
    public void syncStatusRefreshesAfterReturning() throws Exception {
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        // Going through pause, stop, restart, start and resume checks that the refresh is running
        // again after the screen comes back.
        controller.pause().stop().restart().start().resume();
        db.getScanInfoDao().create(new ScanInfoDAOModel("ENC100001", new Date(), 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Sync status Pending", row(list(controller.get()), 1));
    }

    // Test scan asks for the camera and, once granted, opens the scanner in test mode.
    @Test
    public void testScanOpensScannerAfterCameraPermission() throws Exception {
        // The device is given a camera feature before the test-scan row is clicked.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AboutActivity about = open();
        click(about, 3);
        assertEquals(Manifest.permission.CAMERA, shadowOf(about).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started ACTION_REQUEST_PERMISSIONS
        // activity. Consuming it here leaves the scanner intent as the next one.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(about).getNextStartedActivity().getAction());
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by calling onRequestPermissionsResult directly. Request code 111
        // must match the code the activity checks before it opens the scanner.
        about.onRequestPermissionsResult(111, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scanner = shadowOf(about).getNextStartedActivity();
        assertEquals(ZXingScannerActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals("Test Scan", scanner.getStringExtra("scanType"));
    }

    // Rate, more apps, terms and privacy open their links (in-app web view when nothing can); feedback mails.
    @Test
    public void linksOpenWithFallbackAndFeedbackMails() throws Exception {
        AboutActivity about = open();
        // Entry i belongs to row 6 + i. The null entry is row 7, the feedback row, which starts a
        // chooser around a mail instead of opening a link.
        String[] links = {"market://details?id=com.privivex.android", null,
                "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID",
                "https://www.vendor.example/ticketing/terms-of-use/", "https://www.vendor.example/ticketing/privacy-policy/"};
        for (int i = 0; i < links.length; i++) {
            click(about, 6 + i);
            Intent started = shadowOf(about).getNextStartedActivity();
            if (links[i] == null) {
                Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
                // The mail is the chooser's EXTRA_INTENT, and its text must include the debug
                // block.
                assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("=====DEBUG INFO====="));
            } else {
                assertEquals(links[i], started.getDataString());
            }
        }
        // checkActivities(true) makes Robolectric resolve no activity for these intents, so the
        // rows take their fallbacks. Row 6 opens WebViewActivity with the link in its URI extra,
        // and row 8 loads its link into AboutActivity's own webView.
        shadowOf((Application) context).checkActivities(true);
        click(about, 6);
        Intent fallback = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), fallback.getComponent().getClassName());
        assertEquals(links[0], fallback.getStringExtra("URI"));
        click(about, 8);
        assertEquals(links[2], shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    // Logout asks first; confirmed, it clears tables and settings and opens sign-in with no way back.
    @Test
    public void logoutAsksThenClearsEverything() throws Exception {
        AboutActivity about = open();
        assertTrue(db.containsValueForEventTable());
        click(about, 12);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel must leave the token in place and start nothing.
        dialog.findViewById(R.id.cancel_button).performClick();
        assertEquals(AppTestSupport.DEMO_TOKEN, AppSettings.getToken(context));
        assertNull(shadowOf(about).getNextStartedActivity());

        click(about, 12);
        // Confirming clears the token, the email and the event table, then starts LoginActivity.
        // The flags are compared through a mask, so other flags may be set as well.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.logout_button).performClick();
        assertNull(AppSettings.getToken(context));
        assertNull(AppSettings.getEmailID(context));
        assertFalse(db.containsValueForEventTable());
        Intent login = shadowOf(about).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, login.getFlags() & flags);
        assertTrue(about.isFinishing());
    }

    /** The event list (events loaded), then its info button: AboutActivity from the intent it starts. */
    private static AboutActivity open() throws Exception {
        // AboutActivity is built from the intent that the info button made EventActivity start, so
        // anything that intent carries reaches it.
        EventActivity events = Robolectric.buildActivity(EventActivity.class).setup().get();
        ListView eventList = events.findViewById(R.id.event_list);
        AppTestSupport.waitFor(() -> eventList.getAdapter() != null && eventList.getAdapter().getCount() > 0);
        events.findViewById(R.id.imageButton_info_toolbar).performClick();
        Intent intent = shadowOf(events).getNextStartedActivity();
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    private static ListView list(AboutActivity about) {
        return about.findViewById(R.id.about_listview);
    }

    private static void click(AboutActivity about, int position) {
        list(about).performItemClick(null, position, position);
    }

    /**
     * getView is called without a view to reuse, so each call builds a fresh row. Texts are joined
     * with spaces and whitespace runs collapsed: a title and a value in two TextViews read as
     * "Sync status In sync".
     */
    private static String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString().trim().replaceAll("\\s+", " ");
    }

    /**
     * A view that is not VISIBLE is skipped together with everything under it, so hidden parts of
     * a row add no text. Children are visited in order, which keeps the layout's reading order.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
