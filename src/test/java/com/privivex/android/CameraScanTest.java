/*
 * Drives the camera scanning path under Robolectric. Each test signs in on a fresh database and
 * opens a ticket list so the demo tickets are synced. It then starts ZXingScannerActivity and
 * hands its ZXingScannerView a synthetic preview frame holding a QR code drawn from ZXing's own
 * encoder. Outcomes are read from several places together: the ticket's scan_count and the
 * scan-record count in the database, the overlay drawable, the detail text views, the sound asset
 * the newest MediaPlayer was started with, and the vibration length. setUp installs the camera,
 * permission and media-player shadows that scanner(), feed() and lastSound() depend on.
 */
package com.privivex.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Model.TicketModel;
import com.privivex.android.UI.AboutActivity;
import com.privivex.android.UI.TicketListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import zXingScanner.ZXingScannerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera scanner, fed preview frames of codes that ZXing encodes, decoding through the
 * served view into the app's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScanTest {

    /**
     * Width and height of every fed preview frame in pixels. The QR matrix is drawn at two pixels
     * per module, so it must be at most 100 modules wide. For example, a 29-module matrix becomes
     * 58 pixels with offset (200 - 58) / 2 = 71.
     */
    private static final int SIZE = 200;
    /**
     * Every MediaPlayer shadow created during a test, in creation order, filled by the create
     * listener registered in setUp; lastSound reads only the newest.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Application app;
    private DatabaseHelper db;

    /**
     * freshStart runs first so the DatabaseHelper singleton is cleared and the
     * getDatabaseHelperInstance call below builds a new helper for the signed-in context.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        db = DatabaseHelper.getDatabaseHelperInstance(AppTestSupport.signIn());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // A back camera with orientation 90 is registered as camera 0 so the scanner view has a
        // camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Asset file descriptors become data sources named "asset@<start offset>", which lastSound
        // rebuilds to tell the success and error sounds apart. MediaInfo(100, 0) gives each source
        // a 100 ms duration and no preparation delay.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    // the list's scan button opens the camera; a fed ticket is recorded; closing refreshes the list
    @Test
    public void scanButtonDecodesAFedTicketRecordsItAndTheListShowsTheCount() throws Exception {
        TicketListActivity list = AppTestSupport.openTicketList("Evening Gala").get();
        list.findViewById(R.id.scan_button_ticket_list).performClick();
        // Captures the intent the scan button started for a result, so the same intent can be
        // handed back through receiveResult once the scanner closes.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        ZXingScannerActivity scanner = scanner(started.intent);
        feed(scanner, "ENC100001");

        // ENC100001 is ticket 1001 of date 5001; one accepted scan raises its scan_count from 0 to
        // 1 and stores exactly one scan record.
        assertEquals("1", db.getTicketByQrCode("ENC100001", "1001", "5001").scan_count);
        assertEquals(1, db.getScanInfoDao().countOf());
        assertEquals(R.drawable.ic_ticket_scan_success_overlay, overlay(scanner));
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.ticket_success_mainContainer).getVisibility());
        assertEquals("1001", text(scanner.findViewById(R.id.id_textview_ticket_scanned)));
        assertEquals("Anderson, Alice", text(scanner.findViewById(R.id.name_textview_ticket_scanned)));
        assertEquals("success.wav", lastSound());
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        scanner.findViewById(R.id.imageButton_back_toolbar).performClick();
        assertTrue(scanner.isFinishing());
        // Closing the scanner only sets its result code; the list row stays GONE until
        // receiveResult below delivers that result and the list refreshes.
        assertEquals(TicketListActivity.resultCode, shadowOf(scanner).getResultCode());
        assertEquals(View.GONE, row(list, "1001").getVisibility());
        shadowOf(list).receiveResult(started.intent, shadowOf(scanner).getResultCode(), null);
        // The refreshed row text is the scanned string with a leading space.
        assertEquals(" " + list.getString(R.string.scanned_in_text), row(list, "1001").getText().toString());
    }

    // scanning goes on: a repeat past the limit and an unknown code are refused, an alert asks first
    @Test
    public void oneSessionRefusesARepeatAndAnUnknownCodeAndAsksForIdentification() throws Exception {
        AppTestSupport.openTicketList("Evening Gala");
        // The scanner is started straight from extras here; openTicketList is still needed because
        // it syncs the event's tickets into the database.
        ZXingScannerActivity scanner = scanner(scannerIntent("1001", "5001", null));
        feed(scanner, "ENC100001");
        // Advances the main looper 500 ms of simulated time; after that the overlay is back to the
        // plain frame and the success panel hidden, so the next feed starts from the neutral
        // state.
        next();
        assertEquals(R.drawable.ic_ticket_scan_overlay, overlay(scanner));
        assertEquals(View.GONE, scanner.findViewById(R.id.ticket_success_mainContainer).getVisibility());

        // A second read of the same code is refused with the duplicate overlay and error sound,
        // and neither scan_count nor the record count moves.
        feed(scanner, "ENC100001");
        assertEquals(R.drawable.ic_scan_overlay_duplicate, overlay(scanner));
        assertEquals("error.wav", lastSound());
        assertEquals("1", db.getTicketByQrCode("ENC100001", "1001", "5001").scan_count);
        assertEquals(1, db.getScanInfoDao().countOf());

        next();
        feed(scanner, "ENC999999");
        assertEquals(R.drawable.ic_ticket_scan_error_overlay, overlay(scanner));
        assertEquals("error.wav", lastSound());
        assertEquals(1, db.getScanInfoDao().countOf());

        next();
        // ENC100003 first raises an alert whose message starts with "Student"; nothing is recorded
        // until the dialog's scan button is pressed, which brings the record count from 1 to 2.
        feed(scanner, "ENC100003");
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(text(ask.findViewById(R.id.message__textview_ticketAlert)).startsWith("Student"));
        assertEquals(1, db.getScanInfoDao().countOf());
        ask.findViewById(R.id.scan_button).performClick();
        assertEquals(2, db.getScanInfoDao().countOf());
        assertEquals("1", db.getTicketByQrCode("ENC100003", "1001", "5001").scan_count);
        assertEquals(R.drawable.ic_ticket_scan_success_overlay, overlay(scanner));
        assertEquals("Cruz, Carla", text(scanner.findViewById(R.id.name_textview_ticket_scanned)));
        assertEquals("success.wav", lastSound());
    }

    // a filtered-out type or a scan before the window records nothing; the test scan takes any code
    @Test
    public void filterAndScanWindowRefuseWithoutRecordingAndTheTestScanAcceptsAnyCode() throws Exception {
        AppTestSupport.openTicketList("Evening Gala");
        // Opening both lists syncs both events, so ticket ENC400001 of venue 1004 / date 5004 is
        // stored for the early-scan case below.
        AppTestSupport.openTicketList("Late Symphony");

        // ENC100004 falls outside the passed filter list "501,5030", so it draws a toast and the
        // filtered-out overlay.
        ZXingScannerActivity filtered = scanner(scannerIntent("1001", "5001", "501,5030"));
        feed(filtered, "ENC100004");
        assertEquals(app.getString(R.string.alert_ticket_applied_filter_error), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_scan_overlay_filtered_out, overlay(filtered));

        // Snapshot of the player count; the early scan must not start any sound, so the count has
        // to stay the same.
        int sounds = players.size();
        ZXingScannerActivity early = scanner(scannerIntent("1004", "5004", null));
        feed(early, "ENC400001");
        String wait = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
        assertTrue(wait, wait.contains(app.getString(R.string.scanning_begine_text)));
        assertEquals(R.drawable.ic_ticket_scan_overlay, overlay(early));
        assertEquals(sounds, players.size());
        // A scan before the window opens leaves scan_count at "0"; the scanner only shows a wait
        // dialog.
        assertEquals("0", db.getTicketByQrCode("ENC400001", "1004", "5004").scan_count);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ((ListView) about.findViewById(R.id.about_listview)).performItemClick(null, 3, 3);
        // The About list's item at position 3 starts the scanner used for test scans; any string
        // is accepted there and no scan record is written.
        ZXingScannerActivity test = scanner(shadowOf(about).getNextStartedActivity());
        feed(test, "NOT-A-TICKET-7");
        assertEquals(R.drawable.ic_ticket_scan_success_overlay, overlay(test));
        assertEquals("success.wav", lastSound());
        assertEquals(0, db.getScanInfoDao().countOf());
    }

    /**
     * filters may be null, as the session test passes, in addition to a comma-separated list.
     */
    private Intent scannerIntent(String venueId, String dateId, String filters) {
        return new Intent(app, ZXingScannerActivity.class).putExtra("Camera", true)
                .putExtra("venue_id", venueId).putExtra("date_id", dateId).putExtra("filters", filters);
    }

    /**
     * The view sets its private mCameraWrapper only once the camera is open, and feed reads the
     * camera through it, so feeding before this wait would find null.
     */
    private ZXingScannerActivity scanner(Intent intent) throws Exception {
        ZXingScannerActivity scanner = Robolectric.buildActivity(ZXingScannerActivity.class, intent).setup().get();
        View view = scanner.findViewById(R.id.scanner_view);
        AppTestSupport.waitFor(() -> ReflectionHelpers.getField(view, "mCameraWrapper") != null);
        return scanner;
    }

    /**
     * The preview size is set first so the view decodes the frame as SIZE by SIZE. The frame is
     * 4:2:0 sized (40000 luminance bytes plus 20000 chroma bytes for SIZE 200). Only the luminance
     * plane is painted white, and each QR module is drawn as a black 2x2 block centred by offset.
     */
    private void feed(ZXingScannerActivity scanner, String code) throws Exception {
        ZXingScannerView view = scanner.findViewById(R.id.scanner_view);
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mCameraWrapper"), "mCamera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(SIZE, SIZE);
        camera.setParameters(parameters);
        // Asking for a 0 by 0 output returns the smallest matrix: one cell per module, quiet zone
        // included.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 0, 0);
        byte[] frame = new byte[SIZE * SIZE * 3 / 2];
        Arrays.fill(frame, 0, SIZE * SIZE, (byte) 255);
        int offset = (SIZE - 2 * matrix.getWidth()) / 2;
        for (int y = 0; y < 2 * matrix.getHeight(); y++) {
            for (int x = 0; x < 2 * matrix.getWidth(); x++) {
                if (matrix.get(x / 2, y / 2)) {
                    frame[(offset + y) * SIZE + offset + x] = 0;
                }
            }
        }
        // The frame goes straight to the view's preview callback, and idling the main looper
        // applies the results posted there before the caller asserts.
        view.onPreviewFrame(frame, camera);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void next() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Fails if the newest player is not started, and throws if no player exists at all. It maps
     * that player's data source back to an asset name by rebuilding "asset@" plus the asset's
     * start offset, the same transform set in setUp. It returns null when neither sound matches.
     */
    private String lastSound() throws Exception {
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        for (String name : new String[]{"success.wav", "error.wav"}) {
            long offset = app.getAssets().openFd(name).getStartOffset();
            if (player.getDataSource().equals(DataSource.toDataSource("asset@" + offset))) {
                return name;
            }
        }
        return null;
    }

    /**
     * Returns the resource id the overlay drawable was created from, for comparison against
     * R.drawable constants.
     */
    private static int overlay(ZXingScannerActivity scanner) {
        ImageView image = scanner.findViewById(R.id.scan_status_overlay_imageView);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Builds a fresh row with a null convertView, so the text reflects the adapter's current data
     * rather than a recycled view. Returns null if no TicketModel has that ticket value.
     */
    private static TextView row(TicketListActivity activity, String ticket) {
        ListView list = activity.findViewById(R.id.ticket_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (ticket.equals(((TicketModel) adapter.getItem(i)).ticket)) {
                return adapter.getView(i, null, list).findViewById(R.id.ticket_scan_value_textview);
            }
        }
        return null;
    }
}
