/*
 * Calls LoginAsync directly, without a screen, and turns its callback into one string that is easy
 * to compare. Success gives "token:" plus the token; an error gives the invalid-credential flag, a
 * colon and the message. waitFor polls until one of the two callbacks has set the result.
 */
package com.privivex.android;

import android.content.Context;

import com.privivex.android.Async.LoginAsync;
import com.privivex.android.Interface.ILoginCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * LoginAsync posts email and password to the box-office replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPasswordTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshStart();
    }

    /**
     * A new AtomicReference for each call lets the anonymous callback hand its value to the test
     * method. The first login's result therefore never leaks into the second.
     */
    private static String login(String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<String> result = new AtomicReference<>();
        new LoginAsync(context, email, password, new ILoginCallback() {
            @Override
            public void onSuccess(String token) {
                result.set("token:" + token);
            }

            @Override
            public void onError(String errorMessage, boolean isInvalidCredential) {
                result.set(isInvalidCredential + ":" + errorMessage);
            }
        }).execute();
        AppTestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Good credentials give the server's token; a wrong password gives its message, flagged true. */
    @Test
    public void passwordGivesTokenOrServerMessage() throws Exception {
        String good = login("door@venue.example", "doorpass");
        // The pattern accepts any 36-character token of hex digits and hyphens, the shape of a
        // UUID, so the test does not depend on which token the server issues.
        assertTrue(good, good.matches("token:[-0-9a-f]{36}"));
        assertEquals("true:Invalid email or password.", login("door@venue.example", "wrong"));
    }
}
