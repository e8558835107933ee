/*
 * Shows a dialog with a title rendered from HTML, booking and check-in status strings taken from
 * the fragment arguments, and a sync status read from the database helper. onAttach stores the
 * activity as the context that onCreateDialog later uses to inflate the layout, look up strings
 * and reach the database, so attach must come first. The OK button closes the dialog through the
 * alertDialog field, which is assigned after the listener is registered but before any click can
 * arrive.
 */
package com.privivex.android.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belvomex.scanner.SingleEntryApplication;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.R;
import com.privivex.android.Utilities.AppConstant;

public class EventInfoDialogFragment extends DialogFragment {
    /**
     * Set in onAttach; every view, string and database lookup in onCreateDialog relies on it.
     */
    private Context mContext;
    private View rootView;
    private TextView titleTextView;
    private String mTitle;
    private Button okButton;
    private TextView syncStatusTextView;
    private String mBookingStatus;
    private String mCheckInStatus;
    private TextView bookingsStatusTextView;
    private TextView checkInsStatusTextView;
    private AlertDialog alertDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        rootView = layoutInflater.inflate(R.layout.fragment_performance_info_dialog, null, false);
        titleTextView = rootView.findViewById(R.id.title_performance_info_textview);
        syncStatusTextView = rootView.findViewById(R.id.sync_status_value_textview);
        bookingsStatusTextView = rootView.findViewById(R.id.booking_status_value_textview);
        checkInsStatusTextView = rootView.findViewById(R.id.check_in_status_textview);
        okButton = rootView.findViewById(R.id.okay_button);
        builder.setView(rootView);
        SingleEntryApplication.setScreenLog(getActivity(), AppConstant.ANALYTICS_SCREEN_EVENT_DETAILS);
        // The keys "title", "BookingStatus" and "CheckInStatus" must match the ones the caller
        // puts in the bundle.
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
            mBookingStatus = getArguments().getString("BookingStatus");
            mCheckInStatus = getArguments().getString("CheckInStatus");
        }

        titleTextView.setText(Html.fromHtml(mTitle));
        // The leading space separates each value from its label; string concatenation turns a null
        // status into " null".
        bookingsStatusTextView.setText(" " + mBookingStatus);
        checkInsStatusTextView.setText(" " + mCheckInStatus);
        // The status is read once when the dialog is built: green "in sync" text when sync is
        // done, red "pending" text otherwise. It does not change while the dialog is open.
        boolean isSyncDone = DatabaseHelper.getDatabaseHelperInstance(mContext).isSyncDone();
        if (isSyncDone) {
            syncStatusTextView.setText(mContext.getString(R.string.sync_status_in_sync_text));
            syncStatusTextView.setTextColor(Color.GREEN);
        } else {
            syncStatusTextView.setText(mContext.getString(R.string.sync_status_pending_text));
            syncStatusTextView.setTextColor(Color.RED);
        }
        // The listener reads alertDialog only at click time, so it sees the dialog created below
        // even though it is registered first.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        // The feature is requested before the dialog is shown, which is when its content is
        // installed; Window.requestFeature throws if it is called after content is added.
        alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return alertDialog;
    }
}
