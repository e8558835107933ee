/*
 * Plain stand-in of the cordless hand scanner's SDK (not served by any registry): one scanner
 * whose decoded codes a run hands in. This file: the SDK itself and the one scanner behind it.
 */
package com.BelvoMex.ScanAPI;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Makes the SDK instance and stands for the one cordless scanner behind it: pairing with a name
 * makes that scanner arrive, Disconnect removes it, and decode(code) is the scanner reading a
 * code. Everything is reported on the SDK's own thread, in order.
 */
public final class SktClassFactory {
    /** The beep frequency the scanner answers GetSoundConfig with. */
    public static final String SOUND_FREQUENCY = "High";

    /** The last instance made: the one the scanner reports to. */
    private static ScanApi _scanApi;

    public static ISktScanApi createScanApiInstance(ISktScanApi.IListener listener) {
        _scanApi = new ScanApi(listener);
        return _scanApi;
    }

    /**
     * The scanner reads a code: it reaches the app as kMsgDecodedData while the scanner is
     * connected, and goes nowhere otherwise.
     */
    public static void decode(final String code) {
        final ScanApi scanApi = _scanApi;
        scanApi._thread.execute(new Runnable() {
            @Override
            public void run() {
                if (scanApi._deviceName != null)
                    scanApi.report(ISktScanObject.kMsgDecodedData, SktScanErrors.SKT_NOERROR, scanApi._deviceName, code);
            }
        });
    }

    private static class ScanApi implements ISktScanApi {
        private final IListener _listener;
        private final ExecutorService _thread = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ScanAPI");
                thread.setDaemon(true);
                return thread;
            }
        });
        /** Name of the connected scanner; null while none is. Read and written on _thread only. */
        private String _deviceName = null;

        ScanApi(IListener listener) {
            _listener = listener;
        }

        @Override
        public long Open(String name) {
            return SktScanErrors.SKT_NOERROR;
        }

        @Override
        public void EzPair(final String deviceName, String hostAddress) {
            _thread.execute(new Runnable() {
                @Override
                public void run() {
                    if (_deviceName != null) {
                        report(ISktScanObject.kMsgError, SktScanErrors.SKT_BUSY, _deviceName, _deviceName + " is already connected");
                    } else {
                        _deviceName = deviceName;
                        report(ISktScanObject.kMsgDeviceArrival, SktScanErrors.SKT_NOERROR, deviceName, null);
                    }
                }
            });
        }

        @Override
        public void Disconnect() {
            _thread.execute(new Runnable() {
                @Override
                public void run() {
                    if (_deviceName != null) {
                        String deviceName = _deviceName;
                        _deviceName = null;
                        report(ISktScanObject.kMsgDeviceRemoval, SktScanErrors.SKT_NOERROR, deviceName, null);
                    }
                }
            });
        }

        @Override
        public void GetSoundConfig() {
            _thread.execute(new Runnable() {
                @Override
                public void run() {
                    report(ISktScanObject.kMsgGetSoundConfigComplete, SktScanErrors.SKT_NOERROR, _deviceName, SOUND_FREQUENCY);
                }
            });
        }

        private void report(int msgID, long result, String deviceName, String data) {
            _listener.onScanObject(new ScanObject(msgID, result, deviceName, data));
        }
    }

    private static class ScanObject implements ISktScanObject {
        private final int _msgID;
        private final long _result;
        private final String _deviceName;
        private final String _data;

        ScanObject(int msgID, long result, String deviceName, String data) {
            _msgID = msgID;
            _result = result;
            _deviceName = deviceName;
            _data = data;
        }

        @Override
        public int getMsgID() {
            return _msgID;
        }

        @Override
        public long getResult() {
            return _result;
        }

        @Override
        public String getDeviceName() {
            return _deviceName;
        }

        @Override
        public String getData() {
            return _data;
        }
    }
}
