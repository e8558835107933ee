/*
 * Opens the scan API on its own thread and passes the numeric result of Open to the callback once
 * Open returns.
 */
package com.belvomex.scanner;

import com.BelvoMex.ScanAPI.ISktScanApi;

public class ScanAPIInitialization extends Thread
{
    private ICallback _callback = null;
    private ISktScanApi _scanAPI = null;

    public ScanAPIInitialization(ISktScanApi api, ICallback callback)
    {
        _scanAPI = api;
        _callback = callback;
    }

    @Override
    public void run()
    {
        long result = _scanAPI.Open(null);

        // When the thread is begun with start(), completed runs on this worker thread.
        _callback.completed(result);
    }


    public interface ICallback
    {
        void completed(long result);
    }
}
