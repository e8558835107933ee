package com.privivex.android.Interface;

/**
 * Login result: a token on success, or a message and the isInvalidCredential flag.
 */
public interface ILoginCallback {
    void onSuccess(String token);

    void onError(String errorMessage, boolean isInvalidCredential);
}
