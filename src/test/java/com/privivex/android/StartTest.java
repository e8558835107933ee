/*
 * Checks how the app starts. The launcher intent must resolve to the sign-in activity under the
 * expected application class. From there the activity either shows the sign-in screen with its
 * version line or, when a token is already stored, hands off to the event list and finishes. Each
 * test begins from AppTestSupport.freshStart, and the stored-token case calls
 * AppTestSupport.signIn before the activity is built.
 */
package com.privivex.android;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.belvomex.scanner.SingleEntryApplication;
import com.privivex.android.UI.EventActivity;
import com.privivex.android.UI.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts with the manifest's application class and its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * setPackage limits resolveActivity to this app's own manifest, so the resolved entry is this
     * app's launcher and not another package's.
     */
    private final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage("com.privivex.android");

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshStart();
    }

    @Test
    public void launcherShowsSignInWithVersion() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SingleEntryApplication);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        TextView version = activity.findViewById(R.id.version_sign_in_textview);
        assertEquals("Version: 2.6.34", version.getText().toString());
    }

    @Test
    public void storedTokenOpensEventList() {
        AppTestSupport.signIn();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // With a stored token the sign-in screen does not stay. The next started intent must name
        // the event list, and the activity must be finishing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
