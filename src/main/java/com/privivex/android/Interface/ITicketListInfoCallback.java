/*
 * Callback delivering ticket data as a JSON array on success, or an error message and code.
 */
package com.privivex.android.Interface;

import org.json.JSONArray;

public interface ITicketListInfoCallback {
    void onSuccess(JSONArray ticket);

    void onError(String errorMessage, int errorCode);
}
