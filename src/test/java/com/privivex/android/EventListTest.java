/*
 * Drives EventActivity under Robolectric against the BoxOfficeServer test server. Every test
 * starts with freshStart and signIn, launches the list through start, then polls with waitFor
 * until the adapter holds the row count it expects. rows flattens the adapter into header titles
 * and event date ids, so both order and grouping can be checked. stored reads the event table, so
 * the list can be compared with the database. scrollToEnd fakes the end-of-list scroll that makes
 * the activity ask for the next page.
 */
package com.privivex.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Model.EventModel;
import com.privivex.android.UI.EventActivity;
import com.privivex.android.UI.LoginActivity;
import com.privivex.android.UI.TicketListActivity;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.Utilities.AppUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import boxoffice.BoxOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event list against the box-office replacement, and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class EventListTest {

    private Context context;

    /**
     * Every test signs in after freshStart, and the context signIn returns is the one start and
     * stored use for intents and database access.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshStart();
        context = AppTestSupport.signIn();
    }

    private EventActivity start() {
        // CLEAR_TASK with NEW_TASK starts the list as the root of a new task. setup() runs the
        // lifecycle through resume and makes the activity visible, so its views can be looked up
        // as soon as it returns.
        Intent intent = new Intent(context, EventActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(EventActivity.class, intent).setup().get();
    }

    /**
     * Headers and events share one adapter: an entry with a title is recorded by its title
     * ("Today", "Upcoming"), any other entry by its date_id. While no adapter is set the loop does
     * not run and the list is empty, so waitFor can poll before the first load ends.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            EventModel m = (EventModel) list.getAdapter().getItem(i);
            out.add(m.title != null ? m.title : m.date_id);
        }
        return out;
    }

    /**
     * Counts stored events, not list rows: with the two headers, 10 stored events show as 12 rows.
     */
    private int stored() {
        return DatabaseHelper.getDatabaseHelperInstance(context).getEventList().size();
    }

    /** First page of 10 under Today and Upcoming; scrolling to the end pages in 3 more; a pull fetches page one again. */
    @Test
    public void listsPagesInOnScrollAndRefreshesOnPull() throws Exception {
        EventActivity activity = start();
        ListView list = activity.findViewById(R.id.event_list);
        // 12 rows are the 10 events of the first page plus the Today and Upcoming headers.
        AppTestSupport.waitFor(() -> rows(list).size() == 12);
        assertEquals(10, stored());
        List<String> rows = rows(list);
        // Grouping is checked by position: each Today event must sit after index 0 and before the
        // Upcoming header, and each later event after it.
        int upcoming = rows.indexOf("Upcoming");
        assertEquals("Today", rows.get(0));
        for (String today : new String[]{"5001", "5002", "5003", "5006"}) {
            assertTrue(today + " in " + rows, rows.indexOf(today) > 0 && rows.indexOf(today) < upcoming);
        }
        for (String later : new String[]{"5005", "5101", "5104"}) {
            assertTrue(later + " in " + rows, rows.indexOf(later) > upcoming);
        }
        // Builds the header's row view to check that the adapter binds the text into
        // title_textview, not only that the model holds it.
        TextView header = list.getAdapter().getView(0, null, list).findViewById(R.id.title_textview);
        assertEquals("Today", header.getText().toString());

        scrollToEnd(list);
        // One more page adds 3 events: 13 stored, and 15 rows under the same two headers.
        AppTestSupport.waitFor(() -> rows(list).size() == 15);
        assertEquals(13, stored());
        assertTrue(rows(list).indexOf("5107") > rows(list).indexOf("Upcoming"));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, without a swipe gesture. The list then goes back to the first page: 10
        // stored, 12 rows.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppTestSupport.waitFor(() -> rows(list).size() == 12);
        assertEquals(10, stored());
    }

    /** A page whose request fails (here no certificate is trusted) is asked for again on the next scroll. */
    @Test
    public void aFailedPageLoadsOnTheNextScroll() throws Exception {
        ListView list = start().findViewById(R.id.event_list);
        AppTestSupport.waitFor(() -> rows(list).size() == 12);
        // With the trust store set to NONE, TLS connections to the server fail, so the page
        // request errors and the error toast appears. finally restores the property so later
        // requests connect again.
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        System.setProperty("javax.net.ssl.trustStore", "NONE");
        try {
            scrollToEnd(list);
            AppTestSupport.waitFor(() -> context.getString(R.string.error_text).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("javax.net.ssl.trustStore", trustStore);
        }
        // The second scroll must ask for the same page again, so the failed attempt cannot have
        // marked that page as loaded.
        scrollToEnd(list);
        AppTestSupport.waitFor(() -> rows(list).size() == 15);
        assertEquals(13, stored());
    }

    /**
     * Selects the last row, then measures and lays out the list again at its current size so
     * getLastVisiblePosition reflects the selection. It asserts that the last row is visible and
     * hands SCROLL_STATE_IDLE to the list's scroll listener, which is where the activity reacts to
     * reaching the end.
     */
    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), list.getHeight());
        assertEquals(list.getAdapter().getCount() - 1, list.getLastVisiblePosition());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A show sent without ticket types is stored like the others, and the events after it too. */
    @Test
    public void showWithoutTicketTypesIsStored() throws Exception {
        // The server drops show 5003's ticket types before the first load. The counts stay at 10
        // stored and 12 rows, so neither that show nor the events after it are lost.
        BoxOfficeServer.get().dropTicketTypes("5003");
        ListView list = start().findViewById(R.id.event_list);
        AppTestSupport.waitFor(() -> rows(list).size() == 12);
        assertEquals(10, stored());
    }

    /** The suspended account's event shows Access Denied and opens nothing; another opens its ticket list. */
    @Test
    public void suspendedAccountIsRefusedOthersOpenTickets() throws Exception {
        EventActivity activity = start();
        ListView list = activity.findViewById(R.id.event_list);
        AppTestSupport.waitFor(() -> rows(list).size() == 12);

        // Clicking 5006 must show an appcompat dialog whose alertTitle reads Access Denied, and
        // must start no activity.
        shadowOf(list).performItemClick(rows(list).indexOf("5006"));
        androidx.appcompat.app.AlertDialog denied = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = denied.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Access Denied", title.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An allowed event starts TicketListActivity and passes date_id, venue_id, name and
        // scanTime as string extras.
        shadowOf(list).performItemClick(rows(list).indexOf("5001"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5001", next.getStringExtra("date_id"));
        assertEquals("1001", next.getStringExtra("venue_id"));
        assertEquals("Evening Gala", next.getStringExtra("name"));
        assertEquals("3600", next.getStringExtra("scanTime"));
    }

    /** A token the server does not know gives Session Expired, whose OK clears the session and opens sign-in. */
    @Test
    public void unknownTokenExpiresSession() throws Exception {
        // The unknown token is stored before the activity starts, so its first request to the
        // server already carries it.
        AppSettings.setToken(context, "stale-token");
        EventActivity activity = start();
        // The dialog appears only after the request returns, hence the wait.
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Session Expired ", shadowOf(expired).getTitle().toString());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the OK handler posted before the token and the next
        // activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppSettings.getToken(context));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A show at 12:30 in the server's text is read as 12:30 UTC, not 00:30. */
    @Test
    public void noonShowIsReadInTwentyFourHours() {
        // The expected milliseconds are 12:30 UTC on that day. Reading the hour on a 12-hour clock
        // would give 00:30, a value 43,200,000 lower.
        assertEquals(1797510600000L, AppUtilities.getDateFromString("2026-12-17 12:30:00").getTime());
    }
}
