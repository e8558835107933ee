/*
 * Callback for an operation that reports plain success, or failure with a message and an integer
 * code.
 */
package com.privivex.android.Interface;

public interface IAsyncCallback {

    void onSuccess();

    void onError(String errorMessage, int errorCode);
}
