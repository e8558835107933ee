/*
 * Tests the ticket list's scan button with AppConstant.isHardwareIntegrationEnabled on, where it
 * opens a dialog fragment tagged "ConnectedDeviceListFragment" listing the adapter's bonded
 * Bluetooth devices. setUp bonds two devices named "Scanner 7" and "Scanner 8". Choosing one leads
 * to a ZXingScannerActivity start with KEY_CAMERA false, and codes pushed through
 * SktClassFactory.decode are checked and stored. The dialog's camera button, with or without a
 * permission round trip, instead opens the camera scanner. tearDown puts back the static flags the
 * app and tests change, so each test starts from the same state.
 */
package com.privivex.android;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.BelvoMex.ScanAPI.SktClassFactory;
import com.belvomex.scanner.SingleEntryApplication;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.UI.TicketListActivity;
import com.privivex.android.Utilities.AppConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.HashSet;

import zXingScanner.ZXingScannerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With hardware integration on, the ticket list's scan button offers the paired cordless
 * scanners; a chosen one is paired, and the codes it reads are checked and recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class CordlessScannerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHelper db;
    /**
     * Set by openScannerChoice; the permission test needs the activity to read and answer its
     * permission request.
     */
    private TicketListActivity tickets;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshStart();
        db = DatabaseHelper.getDatabaseHelperInstance(AppTestSupport.signIn());
        // Static, so it stays set for the rest of the test and is cleared again in tearDown.
        AppConstant.isHardwareIntegrationEnabled = true;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setAddress("11:22:33:44:55:66");
        BluetoothDevice first = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(first).setName("Scanner 7");
        BluetoothDevice second = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:DD");
        shadowOf(second).setName("Scanner 8");
        // The dialog shows one row per bonded device, hence the two rows asserted below.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(first, second)));
    }

    /**
     * Each of these statics is flipped during a test, for example connectedCHSId is set to the
     * chosen scanner's name, and would otherwise carry into the next test.
     */
    @After
    public void tearDown() {
        AppConstant.isHardwareIntegrationEnabled = false;
        AppConstant.isCHSOn = false;
        SingleEntryApplication._ezPairInProgress = false;
        TicketListActivity.connectedCHSId = null;
    }

    @Test
    public void chosenScannerIsPairedAndItsCodesAreRecorded() throws Exception {
        LinearLayout scanners = openScannerChoice();
        assertEquals(2, scanners.getChildCount());

        // Choosing a row pairs the scanner asynchronously; arrivedScanner waits until the scanner
        // activity start shows up.
        choose(scanners, "Scanner 7");
        Intent scannerMode = arrivedScanner();
        assertFalse(scannerMode.getBooleanExtra(AppConstant.KEY_CAMERA, false));
        // The flash feature is reported before the cordless-mode scanner is built, and its LED
        // button is tapped once it is up.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Robolectric.buildActivity(ZXingScannerActivity.class, scannerMode).setup().get().findViewById(R.id.imageButtonLED).performClick();
        // Stands in for a read on the paired scanner. The record is written off the main thread,
        // so the test waits for the count to reach 1.
        SktClassFactory.decode("ENC100001");
        AppTestSupport.waitFor(() -> countScanRecords() == 1);
        assertEquals("1", db.getTicketByQrCode("ENC100001", "1001", "5001").scan_count);

        // another choice stops the first scanner, so the second can be paired
        choose(scanners, "Scanner 8");
        // Picking a second device must still end in a scanner start, and connectedCHSId then holds
        // the newer name.
        arrivedScanner();
        assertEquals("Scanner 8", TicketListActivity.connectedCHSId);
    }

    @Test
    public void cameraButtonStillOpensTheCameraScanner() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        LinearLayout scanners = openScannerChoice();
        // The camera button lives in the dialog's root view, not in the device-row container that
        // openScannerChoice returns.
        scanners.getRootView().findViewById(R.id.camera_connected_devices_dialog).performClick();
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(ZXingScannerActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra(AppConstant.KEY_CAMERA, false));
        // The camera path carries the same date id, 5001, that the Evening Gala list was opened
        // with.
        assertEquals("5001", camera.getStringExtra(AppConstant.KEY_DATE_ID));
    }

    @Test
    public void cameraPermissionGrantedFromTheChoiceOpensTheCameraScanner() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        LinearLayout scanners = openScannerChoice();
        scanners.getRootView().findViewById(R.id.camera_connected_devices_dialog).performClick();
        // With permission denied, the camera button only requests it; the grant is then fed back
        // by hand through onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest asked = shadowOf(tickets).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tickets.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ZXingScannerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Once the camera scanner starts, the device dialog is gone from the fragment manager.
        assertNull(tickets.getSupportFragmentManager().findFragmentByTag("ConnectedDeviceListFragment"));
    }

    /**
     * The dialog fragment is shown asynchronously, so the lookup by tag is polled before its
     * dialog is read.
     */
    private LinearLayout openScannerChoice() throws Exception {
        tickets = AppTestSupport.openTicketList("Evening Gala").get();
        tickets.findViewById(R.id.scan_button_ticket_list).performClick();
        AppTestSupport.waitFor(() -> tickets.getSupportFragmentManager().findFragmentByTag("ConnectedDeviceListFragment") != null);
        DialogFragment fragment = (DialogFragment) tickets.getSupportFragmentManager().findFragmentByTag("ConnectedDeviceListFragment");
        return fragment.getDialog().findViewById(R.id.container_connected_devices_dialog);
    }

    /**
     * Clicks every row whose title matches exactly; an unknown name clicks nothing.
     */
    private static void choose(LinearLayout scanners, String name) {
        for (int i = 0; i < scanners.getChildCount(); i++) {
            TextView row = scanners.getChildAt(i).findViewById(R.id.title_textview_connectedDeviceRow);
            if (row.getText().toString().equals(name)) {
                row.performClick();
            }
        }
    }

    /**
     * Waits because the start follows pairing. It checks the destination and date 5001, and it
     * consumes the intent so a later call sees only newer starts.
     */
    private Intent arrivedScanner() throws Exception {
        AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ZXingScannerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5001", started.getStringExtra(AppConstant.KEY_DATE_ID));
        return started;
    }

    /**
     * BooleanSupplier cannot throw checked exceptions, so SQLException is rethrown as an
     * AssertionError to fail the test.
     */
    private long countScanRecords() {
        try {
            return db.getScanInfoDao().countOf();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }
}
