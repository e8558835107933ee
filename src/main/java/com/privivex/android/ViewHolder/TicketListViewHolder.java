/*
 * Fills one ticket row from a TicketModel. It shows the ticket id and builds a seat line from
 * section, row, seat and type. The two scan counters decide the status text and the text colours,
 * and the holder's name decides whether the title or the id is bold. The Context supplies the
 * strings and colours, and non-numeric counters throw NumberFormatException out of populate.
 */
package com.privivex.android.ViewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privivex.android.Model.TicketModel;
import com.privivex.android.R;

public class TicketListViewHolder {

    // Regular Variables
    String rowName, seatNum;

    // Views
    public TextView idTextView;
    public TextView titleTextView;
    public TextView scanUnscanTextView;
    public TextView ticketInfoTextView;

    public void populate(final Context context, TicketModel ticketModel) {
        idTextView.setText(" " + ticketModel.ticket);
        // Only the exact text "General Admission" shows the type alone.
        if (ticketModel.section_name.equals("General Admission")) {
            ticketInfoTextView.setText(ticketModel.type_name);
        } else if (ticketModel.row_name.equals("") && ticketModel.row_name.length() == 0) {
            ticketInfoTextView.setText(ticketModel.section_name + " - (" + ticketModel.type_name + ")");
        } else {
            // Row and seat each add " - " only when non-empty, so section "A", row "5", empty seat
            // and type "VIP" give "A - 5 - (VIP)"; both fields are overwritten on every call that
            // reaches here.
            rowName = (!ticketModel.row_name.equals("") && ticketModel.row_name.length() != 0) ? ticketModel.row_name + " - " : "";
            seatNum = (!ticketModel.seat_num.equals("") && ticketModel.seat_num.length() != 0) ? ticketModel.seat_num + " - " : "";
            ticketInfoTextView.setText(ticketModel.section_name + " - " + rowName + seatNum + "(" + ticketModel.type_name + ")");
        }

        int scan_num = Integer.parseInt(ticketModel.scan_num);
        int scan_count = Integer.parseInt(ticketModel.scan_count);

        // A zero or negative scan_count hides the status and shows all text in black.
        if (scan_count > 0) {
            scanUnscanTextView.setVisibility(View.VISIBLE);

            // A full count, such as 2 of 2, shows the scanned-in text and greys out all four
            // views.
            if (scan_count == scan_num) {

                scanUnscanTextView.setText(" " + context.getString(R.string.scanned_in_text));
                // Each branch sets all four colours, so a repeated populate never keeps grey from
                // an earlier call.
                idTextView.setTextColor(context.getResources().getColor(R.color.scanned_grey));
                titleTextView.setTextColor(context.getResources().getColor(R.color.scanned_grey));
                scanUnscanTextView.setTextColor(context.getResources().getColor(R.color.scanned_grey));
                ticketInfoTextView.setTextColor(context.getResources().getColor(R.color.scanned_grey));

            } else if (scan_num == -1) {

                // A scan_num of -1 with a positive count hides the status like an unscanned
                // ticket.
                scanUnscanTextView.setVisibility(View.GONE);
                idTextView.setTextColor(context.getResources().getColor(R.color.black));
                titleTextView.setTextColor(context.getResources().getColor(R.color.black));
                scanUnscanTextView.setTextColor(context.getResources().getColor(R.color.black));
                ticketInfoTextView.setTextColor(context.getResources().getColor(R.color.black));

            } else {

                // Partial scans, such as count 1 of 3, pass scan_count then scan_num to the
                // ticket_scan format string.
                scanUnscanTextView.setText(" " + context.getString(R.string.ticket_scan, scan_count, scan_num));
                idTextView.setTextColor(context.getResources().getColor(R.color.black));
                titleTextView.setTextColor(context.getResources().getColor(R.color.black));
                scanUnscanTextView.setTextColor(context.getResources().getColor(R.color.black));
                ticketInfoTextView.setTextColor(context.getResources().getColor(R.color.black));

            }
        } else {

            scanUnscanTextView.setVisibility(View.GONE);
            idTextView.setTextColor(context.getResources().getColor(R.color.black));
            titleTextView.setTextColor(context.getResources().getColor(R.color.black));
            scanUnscanTextView.setTextColor(context.getResources().getColor(R.color.black));
            ticketInfoTextView.setTextColor(context.getResources().getColor(R.color.black));

        }

        // A non-empty name becomes the bold title with a normal id; otherwise the title is hidden
        // and the id becomes bold.
        if (!TextUtils.isEmpty(ticketModel.name)) {
            titleTextView.setText(" " + ticketModel.name);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setTypeface(null, Typeface.BOLD);
            idTextView.setTypeface(null, Typeface.NORMAL);
        } else {
            titleTextView.setVisibility(View.GONE);
            idTextView.setTypeface(null, Typeface.BOLD);
        }
    }
}
