/*
 * Callback asking a ticket list to refresh, with the isScrollTo flag passed through.
 */
package com.privivex.android.Interface;

public interface IRefreshTicketListCallback {
    void refreshList(boolean isScrollTo);
}
