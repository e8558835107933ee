/*
 * Drives one event's ticket list against the local box-office replacement returned by
 * AppTestSupport.freshStart, after signing in and taking the database helper for the signed-in
 * context. Each test opens an event by its title through AppTestSupport and reads the list through
 * its adapter, not through laid-out views. rows() turns ticket rows into ticket numbers and header
 * rows into bracketed letters, and positions in that list drive item clicks. Server-side changes
 * (added, removed or rescanned tickets, stalls) are made through the server object before a
 * pull-to-refresh, whose listener is called directly. tearDown restores
 * AppConstant.paginationItemCount to 50 after any test that lowers it.
 */
package com.privivex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Model.TicketModel;
import com.privivex.android.UI.LoginActivity;
import com.privivex.android.UI.TicketListActivity;
import com.privivex.android.Utilities.AppConstant;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.Utilities.AppUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import boxoffice.BoxOfficeServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ticket list of one event, opened from the event list, and checking a ticket
 * in or out by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketListTest {

    /**
     * The full first sync as rows() renders it: 19 rows, made of 10 tickets and 9 headers. The
     * headers run #, then A to H, and each is followed by its tickets, so 1007 and 1008 come first
     * under "#".
     */
    private static final List<String> ALL = Arrays.asList("[#]", "1007", "1008", "[A]", "1001", "[B]", "1002",
            "[C]", "1003", "[D]", "1004", "[E]", "1005", "[F]", "1006", "[G]", "1009", "[H]", "1010");

    /**
     * Kept so tests can add, remove or rescan tickets on the server side between syncs.
     */
    private BoxOfficeServer server;
    /**
     * Used to count queued scan records and to insert ticket types straight into the local tables.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.freshStart();
        db = DatabaseHelper.getDatabaseHelperInstance(AppTestSupport.signIn());
    }

    @After
    public void tearDown() {
        // The page size is a static field, so a test that sets it to 1 would otherwise leave it
        // changed for every later test.
        AppConstant.paginationItemCount = 50;
    }

    @Test
    public void firstSyncListsTicketsUnderLetterHeaders() throws Exception {
        TicketListActivity activity = openEvent("Evening Gala");
        assertEquals(ALL, rows(activity));
        SectionIndexer sections = (SectionIndexer) list(activity).getAdapter();
        assertArrayEquals(new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H"}, sections.getSections());
        // Section index 2 is "B". Its header "[B]" sits at position 5 in ALL, after [#], 1007,
        // 1008, [A] and 1001, so positions count header rows too.
        assertEquals(5, sections.getPositionForSection(2));
    }

    @Test
    public void pagesInAsTheListScrollsWithoutRepeatingHeaders() throws Exception {
        // A page size of 1 makes every ticket arrive on its own page, so a header repeated at each
        // page boundary would show up as duplicate rows.
        AppConstant.paginationItemCount = 1;
        TicketListActivity activity = openEvent("Evening Gala");
        ListView list = list(activity);
        // The ListView keeps its scroll listener in the private field mOnScrollListener, so the
        // listener is read by reflection and called directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // Each pass reports the last row as visible: first visible count - 1, one visible, total
        // count. This imitates scrolling to the end of the list. Twelve passes are more than the
        // 10 single-ticket pages need.
        for (int i = 0; i < 12; i++) {
            int count = list.getAdapter().getCount();
            scroll.onScroll(list, count - 1, 1, count);
        }
        assertEquals(ALL, rows(activity));
    }

    @Test
    public void pullToRefreshBringsTheServersChanges() throws Exception {
        TicketListActivity activity = openEvent("Evening Gala");
        // One change of each kind is made on the server: ticket 1011 with type 501 is added to
        // date 5001, 1004 is removed, and 1002 gets a scan count of 1.
        JsonObject added = new JsonObject();
        added.addProperty("ticket", "1011");
        added.addProperty("barcode", "100011");
        added.addProperty("first_name", "Ivy");
        added.addProperty("last_name", "Irwin");
        added.addProperty("type_id", "501");
        server.addTicket("5001", added);
        server.removeTicket("1004");
        server.setScanCount("1002", 1);

        pullToRefresh(activity);
        // The refresh completes asynchronously, and the new ticket's row is the sign that the sync
        // result has been applied.
        AppTestSupport.waitFor(() -> rows(activity).contains("1011"));

        List<String> rows = rows(activity);
        // the next sync sends the stored last sync time and gets only the changes: add, delete, update
        assertTrue(rows.containsAll(Arrays.asList("[I]", "1011")));
        // In ALL, 1004 is the only ticket under D, so removing it must also drop the "[D]" header.
        assertTrue(!rows.contains("1004") && !rows.contains("[D]"));
        // scan_count is compared as text, since the server sends it as a string.
        assertEquals("1", ticket(activity, "1002").scan_count);
    }

    @Test
    public void aRefreshRefusedWith401EndsTheSession() throws Exception {
        TicketListActivity activity = openEvent("Evening Gala");
        // Replacing the stored token after the list has loaded means only the refresh request is
        // refused.
        AppSettings.setToken(activity, "expired-token");
        pullToRefresh(activity);
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for the token to be cleared because that need not happen within the
        // button click. Only then does it check that the sign-in screen was started.
        AppTestSupport.waitFor(() -> AppSettings.getToken(activity) == null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStalledRefreshGivesUpWithAnError() throws Exception {
        TicketListActivity activity = openEvent("Evening Gala");
        // Every ticket sync now waits 30 seconds before answering. The refresh must end with the
        // error_text toast, and the rows from the first sync must stay as they were.
        server.stallTickets(30000);
        pullToRefresh(activity);
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_text), ShadowToast.getTextOfLatestToast());
        assertEquals(ALL, rows(activity));
    }

    @Test
    public void searchAndTypeFilterNarrowTheListAndTheFilterIsKept() throws Exception {
        // The controller is kept so that the same intent can open the list again after this
        // activity is destroyed.
        ActivityController<TicketListActivity> controller = AppTestSupport.openTicketList("Evening Gala");
        TicketListActivity activity = controller.get();
        EditText search = activity.findViewById(R.id.search_edittext_ticket_list);
        // Search matches both names and ticket numbers, and only headers that still have a ticket
        // remain. Clearing the text brings back all of ALL.
        search.setText("Baker");
        assertEquals(Arrays.asList("[B]", "1002"), rows(activity));
        search.setText("1005");
        assertEquals(Arrays.asList("[E]", "1005"), rows(activity));
        search.setText("");
        assertEquals(ALL, rows(activity));

        activity.findViewById(R.id.imageButton_filter_ticket_list).performClick();
        Dialog filter = dialog(activity, "FilterDialogFragment");
        LinearLayout types = filter.findViewById(R.id.container_filter_dialog);
        // Every type except Adult is clicked. The expected rows after Done hold only the Adult
        // tickets, and any header left without a ticket is dropped.
        for (int i = 0; i < types.getChildCount(); i++) {
            CheckedTextView type = (CheckedTextView) types.getChildAt(i);
            if (!type.getText().toString().equals("Adult")) {
                type.performClick();
            }
        }
        filter.findViewById(R.id.done_button).performClick();
        List<String> adults = Arrays.asList("[#]", "1007", "[A]", "1001", "[B]", "1002", "[E]", "1005", "[H]", "1010");
        assertEquals(adults, rows(activity));

        Intent sameEvent = controller.getIntent();
        // The first activity is fully destroyed before a new one is built from the same intent.
        // The filter therefore has to come from stored state, not from the old instance.
        controller.pause().stop().destroy();
        assertEquals(adults, rows(Robolectric.buildActivity(TicketListActivity.class, sameEvent).setup().get()));
    }

    // A type whose id is part of a filtered id (50 in 501) is not taken as filtered.
    @Test
    public void filterMatchesWholeTypeIds() throws Exception {
        TicketListActivity activity = openEvent("Evening Gala");
        // Inserted straight into the TicketType table, so no server sync is needed. Type id 50
        // shares the date of type 501.
        db.getTicketTypeDao().executeRaw("insert into TicketType (date_id, id, name) values (?, ?, ?)", "5001", "50", "Group");
        // Sets the filter for id 501 directly instead of clicking through the dialog.
        activity.getFilterID("501", true);
        activity.findViewById(R.id.imageButton_filter_ticket_list).performClick();
        LinearLayout types = dialog(activity, "FilterDialogFragment").findViewById(R.id.container_filter_dialog);
        for (int i = 0; i < types.getChildCount(); i++) {
            CheckedTextView type = (CheckedTextView) types.getChildAt(i);
            // The type's text serves as the assertion message. A type must be checked exactly when
            // it is Adult, so Group, with id 50, must stay unchecked.
            assertEquals(type.getText().toString(), type.getText().toString().equals("Adult"), type.isChecked());
        }
    }

    // The scan window reads a show time in each layout getCalender lists, not only the first.
    @Test
    public void showTimeReadInEachListedLayout() {
        // Each string is passed as the assertion message, so a failure names the layout that
        // parsed to a different instant.
        for (String time : new String[]{"2026-12-17 12:30:00", "Thu Dec 17 12:30:00 UTC 2026", "Thu Dec 17 12:30:00 +0000 2026"}) {
            assertEquals(time, 1797510600000L, AppUtilities.getCalender(time).getTimeInMillis());
        }
    }

    @Test
    public void scanningATicketByHandRaisesItsCountAndQueuesOneRecord() throws Exception {
        TicketListActivity activity = openEvent("Evening Gala");
        Dialog dialog = tapTicket(activity, "1001");
        assertEquals(View.GONE, dialog.findViewById(R.id.unscan_button_dialog).getVisibility());
        dialog.findViewById(R.id.scan_button_dialog).performClick();
        // The always-true condition gives waitFor nothing to wait on. The two assertions rely on
        // the scan having been stored and shown by the time it returns.
        AppTestSupport.waitFor(() -> true);

        assertEquals(1, db.getScanInfoDao().countOf());
        assertEquals(" " + activity.getString(R.string.scanned_in_text), rowText(activity, "1001"));
    }

    @Test
    public void permissionsLimitsAlertsAndTheScanWindowDecideWhatTheDialogOffers() throws Exception {
        TicketListActivity gala = openEvent("Evening Gala");
        // Ticket 1009 is at its scan limit, so the dialog hides scan and offers only unscan.
        Dialog atLimit = tapTicket(gala, "1009");
        assertEquals(View.GONE, atLimit.findViewById(R.id.scan_button_dialog).getVisibility());
        assertEquals(View.VISIBLE, atLimit.findViewById(R.id.unscan_button_dialog).getVisibility());
        // Dismissing removes this dialog fragment, so the next lookup by the same tag cannot
        // return it.
        atLimit.dismiss();

        // an identification-alert type asks first and records only on Scan
        tapTicket(gala, "1003").findViewById(R.id.scan_button_dialog).performClick();
        // The identification alert is a plain AlertDialog, not a fragment, so it is fetched as the
        // latest dialog. No scan record exists until its Scan button is pressed.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView message = alert.findViewById(R.id.message__textview_ticketAlert);
        assertTrue(message.getText().toString().startsWith("Student"));
        assertEquals(0, db.getScanInfoDao().countOf());
        alert.findViewById(R.id.scan_button).performClick();
        assertEquals(1, db.getScanInfoDao().countOf());

        // a venue without unscan permission gets no unscan button, even after a scan
        TicketListActivity jazz = openEvent("Harbour Jazz Night");
        tapTicket(jazz, "2001").findViewById(R.id.scan_button_dialog).performClick();
        // The same ticket is opened a second time to see what the dialog offers after a recorded
        // scan.
        Dialog scannedOnce = tapTicket(jazz, "2001");
        assertEquals(View.VISIBLE, scannedOnce.findViewById(R.id.scan_button_dialog).getVisibility());
        assertEquals(View.GONE, scannedOnce.findViewById(R.id.unscan_button_dialog).getVisibility());

        // before the scan window only the remaining time is shown
        TicketListActivity later = openEvent("Late Symphony");
        // The click goes straight to the list because no scan dialog is expected here. The test
        // then checks that no ScanUnscanDialogFragment exists and reads the alert's message
        // instead.
        list(later).performItemClick(null, position(later, "4001"), 0);
        AppTestSupport.waitFor(() -> true);
        assertNull(later.getSupportFragmentManager().findFragmentByTag("ScanUnscanDialogFragment"));
        String wait = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
        assertTrue(wait, wait.contains(later.getString(R.string.scanning_begine_text)));
    }

    private TicketListActivity openEvent(String title) throws Exception {
        return AppTestSupport.openTicketList(title).get();
    }

    private static void pullToRefresh(TicketListActivity activity) {
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // on it starts the refresh that a swipe gesture would, without simulating touches.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    private Dialog tapTicket(TicketListActivity activity, String ticket) throws Exception {
        // A null view and id 0 are enough for the click. The position comes from rows(), so it
        // counts header rows the same way the adapter does.
        list(activity).performItemClick(null, position(activity, ticket), 0);
        return dialog(activity, "ScanUnscanDialogFragment");
    }

    private Dialog dialog(TicketListActivity activity, String tag) throws Exception {
        // DialogFragment.show commits its transaction asynchronously, so the lookup waits until
        // the tag is present; getDialog then gives the dialog the fragment shows.
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static ListView list(TicketListActivity activity) {
        return activity.findViewById(R.id.ticket_list);
    }

    /**
     * A row with sectionTitle set is a header and becomes its letter in brackets; every other row
     * becomes its ticket number. The brackets keep a header from being mistaken for a ticket
     * number in assertions.
     */
    private static List<String> rows(TicketListActivity activity) {
        ListAdapter adapter = list(activity).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TicketModel model = (TicketModel) adapter.getItem(i);
            rows.add(model.sectionTitle != null ? "[" + model.sectionTitle + "]" : model.ticket);
        }
        return rows;
    }

    private static int position(TicketListActivity activity, String ticket) {
        // Gives -1 when the ticket has no row, as List.indexOf does.
        return rows(activity).indexOf(ticket);
    }

    private static TicketModel ticket(TicketListActivity activity, String ticket) {
        return (TicketModel) list(activity).getAdapter().getItem(position(activity, ticket));
    }

    private static String rowText(TicketListActivity activity, String ticket) {
        ListView list = list(activity);
        // getView is asked for a fresh row, with no convert view, at the ticket's position. The
        // text read is therefore what the adapter binds now, with no layout pass needed.
        View row = list.getAdapter().getView(position(activity, ticket), null, list);
        return ((TextView) row.findViewById(R.id.ticket_scan_value_textview)).getText().toString();
    }
}
