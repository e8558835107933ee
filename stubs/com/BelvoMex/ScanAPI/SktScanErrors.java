/*
 * Plain stand-in of the cordless hand scanner's SDK (not served by any registry): one scanner
 * whose decoded codes a run hands in. This file: the SDK's result codes.
 */
package com.BelvoMex.ScanAPI;

/**
 * Result codes of the stand-in SDK: zero or above is success, below zero an error.
 */
public final class SktScanErrors {
    public static final long SKT_NOERROR = 0;
    /** The request needs something the scanner does not have (it has no soft scan overlay). */
    public static final long SKT_NOTSUPPORTED = -1;
    /** The scanner is already paired and connected; it must be stopped before pairing again. */
    public static final long SKT_BUSY = -2;

    public static boolean SKTSUCCESS(long result) {
        return result >= 0;
    }
}
