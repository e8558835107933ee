/*
 * Callback delivering a list of ticket strings on success, or an error message and code.
 */
package com.privivex.android.Interface;

import java.util.ArrayList;

public interface ITicketListCallback {
    void onSuccess(ArrayList<String> ticket);

    void onError(String errorMessage, int errorCode);
}
