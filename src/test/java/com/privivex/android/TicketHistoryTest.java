/*
 * Opens the ticket history screen directly with a barcode extra and checks three outcomes of its
 * request: a list of log rows, the empty state with a toast, and a refused request that ends the
 * session. setUp signs in before each test and keeps the returned context, which is used to build
 * intents and to overwrite the stored token. The history arrives after setup returns, so each test
 * polls with AppTestSupport.waitFor before it asserts anything.
 */
package com.privivex.android;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privivex.android.Adapter.ScanAdapter;
import com.privivex.android.UI.TicketInfoListActivity;
import com.privivex.android.Utilities.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ticket's scan history, opened as the scan dialog's info button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketHistoryTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshStart();
        context = AppTestSupport.signIn();
    }

    private TicketInfoListActivity open(String barcode) {
        // Tests pass a barcode, not a ticket number, in the "BarcodeId" extra; for example, ticket
        // 1009 is opened as 100009.
        Intent intent = new Intent(context, TicketInfoListActivity.class).putExtra("BarcodeId", barcode);
        return Robolectric.buildActivity(TicketInfoListActivity.class, intent).setup().get();
    }

    /** Ticket 1009's one "Scanned" entry is listed with the scanner's name. */
    @Test
    public void scannedTicketListsItsHistory() throws Exception {
        TicketInfoListActivity activity = open("100009");
        RecyclerView list = activity.findViewById(R.id.ticket_info_list);
        // waitFor polls until an adapter is attached, because reading the list right after setup
        // could find none yet.
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter() instanceof ScanAdapter);
        assertEquals(1, list.getAdapter().getItemCount());
        // The single row is built and bound by hand, at position 0 with view type 0. This reads
        // the row's text without laying the RecyclerView out.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Scanned", text(row.itemView, R.id.ticket_info_activity));
        assertEquals("Dana", text(row.itemView, R.id.ticket_info_first_name));
        assertEquals("Doorkeeper", text(row.itemView, R.id.ticket_info_last_name));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** A ticket never scanned shows the empty text and the "No logs found" toast. */
    @Test
    public void neverScannedTicketSaysNoLogs() throws Exception {
        TicketInfoListActivity activity = open("100001");
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The leading space is part of the toast text that the assertion expects.
        assertEquals(" No logs found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_emptyList_Info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ticket_info_list).getVisibility());
    }

    /** A request the server refuses (a stale token) ends the loading and asks to sign in again. */
    @Test
    public void refusedRequestEndsSession() throws Exception {
        // A token the server does not know makes the history request fail instead of returning the
        // log.
        AppSettings.setToken(context, "stale-token");
        TicketInfoListActivity activity = open("100009");
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The trailing space belongs to the expected title. The blur overlay must be gone again,
        // which shows that the loading was ended as well.
        assertEquals("Session Expired ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_blur_background).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
