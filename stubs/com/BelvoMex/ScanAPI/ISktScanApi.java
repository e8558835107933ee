/*
 * Plain stand-in of the cordless hand scanner's SDK (not served by any registry): one scanner
 * whose decoded codes a run hands in. This file: what the app asks of the SDK.
 */
package com.BelvoMex.ScanAPI;

/**
 * The SDK as the app uses it. Requests return at once; what follows from them (the scanner's
 * arrival, removal, read codes, errors, answers) reaches the IListener on the SDK's own thread.
 */
public interface ISktScanApi {
    /**
     * Opens the SDK; returns a result code (see SktScanErrors).
     */
    long Open(String name);

    /**
     * Pairs the named scanner with the host of that Bluetooth address; the scanner then arrives
     * (kMsgDeviceArrival), or kMsgError tells why not.
     */
    void EzPair(String deviceName, String hostAddress);

    /**
     * Lets the connected scanner go; it is removed (kMsgDeviceRemoval).
     */
    void Disconnect();

    /**
     * Asks the scanner's beep frequency; answered by kMsgGetSoundConfigComplete.
     */
    void GetSoundConfig();

    interface IListener {
        void onScanObject(ISktScanObject scanObject);
    }
}
