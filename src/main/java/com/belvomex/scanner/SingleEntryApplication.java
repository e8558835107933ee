/*
 * Keeps one ScanAPI instance for the whole app and relays between it and the screens. onCreate
 * creates the instance with a listener and registers the request receiver. The first
 * increaseViewCount opens ScanAPI on another thread and posts the result to the main thread. SDK
 * reports are also posted to the main thread before being turned into broadcasts. So the receiver
 * and the handler both run on the main looper, and the open flag and the pending pairing fields
 * are shared between them without locks. A pairing request that arrives before ScanAPI is open is
 * stored and started from onScanAPIOpened.
 */
package com.belvomex.scanner;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.BelvoMex.ScanAPI.ISktScanApi;
import com.BelvoMex.ScanAPI.ISktScanObject;
import com.BelvoMex.ScanAPI.SktClassFactory;
import com.BelvoMex.ScanAPI.SktScanErrors;

import java.util.HashMap;

/**
 * The app's Application: it writes the usage log and is the one place that talks to the scanner
 * SDK. Screens ask for the scanner by broadcast (START_EZ_PAIR, STOP_EZ_PAIR, GET_SOUND_CONFIG)
 * and hear back by broadcast (NOTIFY_*, *_COMPLETE). Every broadcast is sent to this package
 * only, so receivers registered as not exported get them.
 */
public class SingleEntryApplication extends Application {
    /**
     * Requests that screens send to this class; _requestReceiver's filter holds exactly these
     * three actions.
     */
    public static final String START_EZ_PAIR = "com.belvomex.scanner.START_EZ_PAIR";
    public static final String STOP_EZ_PAIR = "com.belvomex.scanner.STOP_EZ_PAIR";
    public static final String GET_SOUND_CONFIG = "com.belvomex.scanner.GET_SOUND_CONFIG";

    /**
     * Notifications broadcast to screens; the ones built in this class carry the extras named
     * below.
     */
    public static final String NOTIFY_SCANPI_INITIALIZED = "com.belvomex.scanner.NOTIFY_SCANPI_INITIALIZED";
    public static final String NOTIFY_SCANNER_ARRIVAL = "com.belvomex.scanner.NOTIFY_SCANNER_ARRIVAL";
    public static final String NOTIFY_SCANNER_REMOVAL = "com.belvomex.scanner.NOTIFY_SCANNER_REMOVAL";
    public static final String NOTIFY_DECODED_DATA = "com.belvomex.scanner.NOTIFY_DECODED_DATA";
    public static final String NOTIFY_ERROR_MESSAGE = "com.belvomex.scanner.NOTIFY_ERROR_MESSAGE";
    public static final String NOTIFY_CLOSE_ACTIVITY = "com.belvomex.scanner.NOTIFY_CLOSE_ACTIVITY";
    public static final String NOTIFY_EZ_PAIR_COMPLETED = "com.belvomex.scanner.NOTIFY_EZ_PAIR_COMPLETED";

    public static final String GET_SOUND_CONFIG_COMPLETE = "com.belvomex.scanner.GET_SOUND_CONFIG_COMPLETE";
    public static final String SET_SOUND_CONFIG_COMPLETE = "com.belvomex.scanner.SET_SOUND_CONFIG_COMPLETE";
    public static final String GET_SOFTSCAN_COMPLETE = "com.belvomex.scanner.GET_SOFTSCAN_COMPLETE";
    public static final String SET_SOFTSCAN_COMPLETE = "com.belvomex.scanner.SET_SOFTSCAN_COMPLETE";
    public static final String SET_TRIGGER_COMPLETE = "com.belvomex.scanner.SET_TRIGGER_COMPLETE";
    public static final String SET_OVERLAYVIEW_COMPLETE = "com.belvomex.scanner.SET_OVERLAYVIEW_COMPLETE";

    /**
     * Extra keys; EXTRA_ERROR holds a ScanAPI result code, and EXTRA_DECODEDDATA a char array.
     */
    public static final String EXTRA_EZ_PAIR_DEVICE = "com.belvomex.scanner.EXTRA_EZ_PAIR_DEVICE";
    public static final String EXTRA_EZ_PAIR_HOST_ADDRESS = "com.belvomex.scanner.EXTRA_EZ_PAIR_HOST_ADDRESS";
    public static final String EXTRA_DEVICENAME = "com.belvomex.scanner.EXTRA_DEVICENAME";
    public static final String EXTRA_ISSOFTSCAN = "com.belvomex.scanner.EXTRA_ISSOFTSCAN";
    public static final String EXTRA_DECODEDDATA = "com.belvomex.scanner.EXTRA_DECODEDDATA";
    public static final String EXTRA_ERROR_MESSAGE = "com.belvomex.scanner.EXTRA_ERROR_MESSAGE";
    public static final String EXTRA_ERROR = "com.belvomex.scanner.EXTRA_ERROR";
    public static final String EXTRA_SOUND_CONFIG_FREQUENCY = "com.belvomex.scanner.EXTRA_SOUND_CONFIG_FREQUENCY";
    public static final String EXTRA_SOFTSCAN_STATUS = "com.belvomex.scanner.EXTRA_SOFTSCAN_STATUS";

    /**
     * True from START_EZ_PAIR until the scanner arrives or the pairing fails.
     */
    public static boolean _ezPairInProgress = false;

    /**
     * Set in onCreate, so it is null only before the application has been created.
     */
    private static SingleEntryApplication _applicationInstance;

    /**
     * Created once in onCreate; it is opened by the first increaseViewCount, and requests sent
     * before that go to an instance that is not open yet.
     */
    private ISktScanApi _scanAPI = null;
    /**
     * Written only on the main thread, after a successful open; the request receiver reads it to
     * decide whether to pair now or later.
     */
    private boolean _scanAPIOpen = false;
    /**
     * Only the call that moves it from 0 to 1 starts ScanAPIInitialization, so a second screen
     * does not open ScanAPI again.
     */
    private int _viewCount = 0;
    /** The scanner and host of a START_EZ_PAIR that came before ScanAPI was open; null otherwise. */
    private String _ezPairDevice = null;
    private String _ezPairHostAddress = null;
    private Handler _handler;

    public static SingleEntryApplication getApplicationInstance() {
        return _applicationInstance;
    }

    /**
     * Usage log: the screen the user is on.
     */
    public static void setScreenLog(Activity activity, String screenName) {
        Debug.MSG(Debug.kLevelTrace, "Screen: " + screenName + " (" + activity.getClass().getSimpleName() + ")");
    }

    /**
     * Usage log: something the user did.
     */
    public static void setEventLog(String category, String action, String label) {
        Debug.MSG(Debug.kLevelTrace, "Event: " + category + " | " + action + " | " + label);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _applicationInstance = this;
        // The handler must exist before the SDK instance is created, because the listener posts
        // every report through it and a report could come at once.
        _handler = new Handler(Looper.getMainLooper());
        _scanAPI = SktClassFactory.createScanApiInstance(_scanAPIListener);

        // Not exported, so only broadcasts from this app reach the receiver; sendAppBroadcast sets
        // the package to match.
        IntentFilter filter = new IntentFilter(START_EZ_PAIR);
        filter.addAction(STOP_EZ_PAIR);
        filter.addAction(GET_SOUND_CONFIG);
        ContextCompat.registerReceiver(this, _requestReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Called by each scanner screen as it starts listening; the first one opens ScanAPI, off the
     * main thread, and NOTIFY_SCANPI_INITIALIZED tells when it is open.
     */
    public void increaseViewCount() {
        _viewCount++;
        if (_viewCount == 1) {
            new ScanAPIInitialization(_scanAPI, new ScanAPIInitialization.ICallback() {
                @Override
                public void completed(final long result) {
                    // completed is called on the initialization thread, and posting moves
                    // onScanAPIOpened onto the main thread, where the receiver reads the same
                    // fields.
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onScanAPIOpened(result);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The soft scanner would draw in this overlay; the cordless scanner has none, so the answer
     * is SKT_NOTSUPPORTED.
     */
    public void setOverlayView(HashMap<String, Object> overlay) {
        Intent intent = new Intent(SET_OVERLAYVIEW_COMPLETE);
        intent.putExtra(EXTRA_ERROR, SktScanErrors.SKT_NOTSUPPORTED);
        sendAppBroadcast(intent);
    }

    private void onScanAPIOpened(long result) {
        // On success, the open flag is set before any queued pairing starts, so a START_EZ_PAIR
        // arriving afterwards pairs at once. On failure, the pairing flag is cleared and the code
        // appears in the error text, e.g. "ScanAPI failed to open (-12)".
        if (SktScanErrors.SKTSUCCESS(result)) {
            Debug.MSG(Debug.kLevelTrace, "ScanAPI is open");
            _scanAPIOpen = true;
            sendAppBroadcast(new Intent(NOTIFY_SCANPI_INITIALIZED));
            // A START_EZ_PAIR received while ScanAPI was closed left its device here; it is paired
            // now.
            if (_ezPairDevice != null) {
                startEzPair();
            }
        } else {
            Debug.MSG(Debug.kLevelError, "ScanAPI failed to open: " + result);
            _ezPairInProgress = false;
            sendErrorMessage("ScanAPI failed to open (" + result + ")");
        }
    }

    /**
     * Hands the stored device and host to the SDK, then clears them, so a later open does not pair
     * the same device a second time.
     */
    private void startEzPair() {
        Debug.MSG(Debug.kLevelTrace, "Pairing " + _ezPairDevice + " with " + _ezPairHostAddress);
        _scanAPI.EzPair(_ezPairDevice, _ezPairHostAddress);
        _ezPairDevice = null;
        _ezPairHostAddress = null;
    }

    private final BroadcastReceiver _requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Debug.MSG(Debug.kLevelTrace, "Request: " + action);
            if (START_EZ_PAIR.equals(action)) {
                // Cleared again by a device arrival, an error report or a failed open.
                _ezPairInProgress = true;
                // These overwrite any pairing still waiting for the open, so only the latest
                // request before the open is paired.
                _ezPairDevice = intent.getStringExtra(EXTRA_EZ_PAIR_DEVICE);
                _ezPairHostAddress = intent.getStringExtra(EXTRA_EZ_PAIR_HOST_ADDRESS);
                // Before ScanAPI is open the pairing waits for onScanAPIOpened
                if (_scanAPIOpen) {
                    startEzPair();
                }
            } else if (STOP_EZ_PAIR.equals(action)) {
                // Sent to the SDK whether or not ScanAPI is open yet.
                _scanAPI.Disconnect();
            } else if (GET_SOUND_CONFIG.equals(action)) {
                _scanAPI.GetSoundConfig();
            }
        }
    };

    /**
     * Called on the SDK's thread: the report is handled on the main thread.
     */
    private final ISktScanApi.IListener _scanAPIListener = new ISktScanApi.IListener() {
        @Override
        public void onScanObject(final ISktScanObject scanObject) {
            // Each report is queued on the main looper in the order it arrives, so arrival, data
            // and removal reach the screens in the same order.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    onScanObjectReceived(scanObject);
                }
            });
        }
    };

    private void onScanObjectReceived(ISktScanObject scanObject) {
        Debug.MSG(Debug.kLevelTrace, "ScanAPI report " + scanObject.getMsgID() + " result " + scanObject.getResult());
        Intent intent;
        // Message ids with no case here are only logged.
        switch (scanObject.getMsgID()) {
            case ISktScanObject.kMsgDeviceArrival:
                // An arrival ends any pairing. NOTIFY_EZ_PAIR_COMPLETED goes out before the
                // arrival notice, and EXTRA_ISSOFTSCAN is always false because these reports come
                // from the cordless scanner.
                _ezPairInProgress = false;
                sendAppBroadcast(new Intent(NOTIFY_EZ_PAIR_COMPLETED));
                intent = new Intent(NOTIFY_SCANNER_ARRIVAL);
                intent.putExtra(EXTRA_DEVICENAME, scanObject.getDeviceName());
                intent.putExtra(EXTRA_ISSOFTSCAN, false);
                sendAppBroadcast(intent);
                break;
            case ISktScanObject.kMsgDeviceRemoval:
                intent = new Intent(NOTIFY_SCANNER_REMOVAL);
                intent.putExtra(EXTRA_DEVICENAME, scanObject.getDeviceName());
                intent.putExtra(EXTRA_ISSOFTSCAN, false);
                sendAppBroadcast(intent);
                break;
            case ISktScanObject.kMsgDecodedData:
                intent = new Intent(NOTIFY_DECODED_DATA);
                // Sent as a char array, so a receiver must read it with getCharArrayExtra.
                intent.putExtra(EXTRA_DECODEDDATA, scanObject.getData().toCharArray());
                sendAppBroadcast(intent);
                break;
            case ISktScanObject.kMsgError:
                _ezPairInProgress = false;
                // For an error report, the data string is the message text passed on to the
                // screens.
                sendErrorMessage(scanObject.getData());
                break;
            case ISktScanObject.kMsgGetSoundConfigComplete:
                intent = new Intent(GET_SOUND_CONFIG_COMPLETE);
                // The result code and the data string travel together, so a receiver can check the
                // code before using the frequency.
                intent.putExtra(EXTRA_ERROR, scanObject.getResult());
                intent.putExtra(EXTRA_SOUND_CONFIG_FREQUENCY, scanObject.getData());
                sendAppBroadcast(intent);
                break;
        }
    }

    private void sendErrorMessage(String message) {
        Intent intent = new Intent(NOTIFY_ERROR_MESSAGE);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendAppBroadcast(intent);
    }

    private void sendAppBroadcast(Intent intent) {
        // Restricting the broadcast to this package is what lets the not-exported receivers of
        // this app get it.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
