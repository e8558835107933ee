/*
 * Plain stand-in of the cordless hand scanner's SDK (not served by any registry): one scanner
 * whose decoded codes a run hands in. This file: what the SDK reports to the app.
 */
package com.BelvoMex.ScanAPI;

/**
 * One report of the SDK: an event of the scanner or the answer to a request.
 */
public interface ISktScanObject {
    /** The scanner has paired and is connected; getDeviceName() is its name. */
    int kMsgDeviceArrival = 1;
    /** The scanner has gone; getDeviceName() is its name. */
    int kMsgDeviceRemoval = 2;
    /** The scanner has read a code; getData() is the code. */
    int kMsgDecodedData = 3;
    /** A request failed; getResult() is the error code and getData() its message. */
    int kMsgError = 4;
    /** Answer to GetSoundConfig(); getData() is the scanner's beep frequency. */
    int kMsgGetSoundConfigComplete = 5;

    int getMsgID();

    long getResult();

    String getDeviceName();

    String getData();
}
