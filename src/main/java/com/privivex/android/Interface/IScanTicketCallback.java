/*
 * Callback reporting whether the user chose to scan, with an untyped object passed alongside.
 */
package com.privivex.android.Interface;

public interface IScanTicketCallback {

    void isUserWantsToScanTicket(boolean isScan, Object object);
}
