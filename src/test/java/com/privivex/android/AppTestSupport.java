package com.privivex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Model.EventModel;
import com.privivex.android.UI.EventActivity;
import com.privivex.android.UI.TicketListActivity;
import com.privivex.android.Utilities.AppSettings;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import boxoffice.BoxOfficeServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: a fresh phone (new database helper, box-office replacement reset), the demo
 * user's sign-in, and waiting for work that the app does off the main thread.
 */
public final class AppTestSupport {

    public static final String DEMO_EMAIL = "door@venue.example";
    public static final String DEMO_TOKEN = "demo-door-token-0001";

    private AppTestSupport() {
    }

    public static BoxOfficeServer freshStart() throws Exception {
        BoxOfficeServer server = BoxOfficeServer.get();
        server.reset();
        Field instance = DatabaseHelper.class.getDeclaredField("databaseHelperInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return server;
    }

    public static Context signIn() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.setToken(context, DEMO_TOKEN);
        AppSettings.setEmailID(context, DEMO_EMAIL);
        return context;
    }

    /**
     * Runs the main looper until the condition holds; background tasks post their results there.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in time");
    }

    /**
     * Opens the event list, taps the event with this title and opens the ticket list with the
     * intent that started, once its first sync is done.
     */
    public static ActivityController<TicketListActivity> openTicketList(String title) throws InterruptedException {
        EventActivity events = Robolectric.buildActivity(EventActivity.class).setup().get();
        ListView eventList = events.findViewById(R.id.event_list);
        waitFor(() -> eventList.getAdapter() != null && eventList.getAdapter().getCount() > 0);
        for (int i = 0; i < eventList.getAdapter().getCount(); i++) {
            if (title.equals(((EventModel) eventList.getAdapter().getItem(i)).event_title_1)) {
                eventList.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(events).getNextStartedActivity();
        ActivityController<TicketListActivity> controller = Robolectric.buildActivity(TicketListActivity.class, intent).setup();
        waitFor(() -> controller.get().findViewById(R.id.rl_blur_background).getVisibility() == View.GONE);
        return controller;
    }
}
