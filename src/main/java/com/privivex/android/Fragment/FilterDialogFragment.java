/*
 * Lets the user choose which ticket types to filter by, showing one checkable row for each type
 * loaded from the database for a date id. onAttach requires the host activity to implement the
 * filter callback. onCreateDialog reads the date id and an optional comma-separated list of
 * already selected ids, builds the dialog and then fills the rows. The TicketTypeModel list is
 * shared state: each row tap writes its checked flag into the list, and Done reads the list back
 * to build a comma-joined id string for the callback, but only if a row was tapped.
 */
package com.privivex.android.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.belvomex.scanner.SingleEntryApplication;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Interface.IFilterSearchCallback;
import com.privivex.android.Model.TicketTypeModel;
import com.privivex.android.R;
import com.privivex.android.Utilities.AppConstant;

import java.util.Arrays;
import java.util.List;

public class FilterDialogFragment extends DialogFragment {
    private AlertDialog alertDialog;
    private LinearLayout container;
    private Button doneButton;
    private View rootView;
    private IFilterSearchCallback iFilterSearchCallback;
    private List<TicketTypeModel> ticketTypeModelList;
    private String mDateId;
    /**
     * Comma-separated ids of types selected earlier; when null or empty, the checked flags from
     * the database decide each row's starting state.
     */
    private String mFilteredId = null;
    /**
     * Set by any row tap, even one that a later tap undoes; Done reports to the callback only when
     * it is true.
     */
    private boolean isSelectionChanged = false;

    @Override
    public void onAttach(Activity activity) {
        // Casting at attach time fails early, with a message naming the host, when the activity
        // does not implement the callback.
        try {
            iFilterSearchCallback = (IFilterSearchCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IFilterSearchCallback");
        }
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mDateId = getArguments().getString("dateId");
            // The default of null keeps the field null when the key is absent, which takes the
            // database-flag path in fetchTicketTypeFromDb.
            mFilteredId = getArguments().getString("filteredId", null);
        } else {
            mFilteredId = null;
        }
        SingleEntryApplication.setScreenLog(getActivity(), AppConstant.ANALYTICS_SCREEN_FILTER);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        rootView = layoutInflater.inflate(R.layout.fragment_filter_dialog, null, false);
        doneButton = rootView.findViewById(R.id.done_button);
        builder.setView(rootView);
        alertDialog = builder.create();
        alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        container = rootView.findViewById(R.id.container_filter_dialog);
        // Must run after container is found, because rows are added to it, and after mDateId is
        // read, because it selects the types.
        fetchTicketTypeFromDb();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no taps nothing is reported, so the caller's current filter stays
                // unchanged.
                if (iFilterSearchCallback != null && isSelectionChanged) {
                    // Ids are joined in list order; for example, checked ids "3" and "7" give
                    // "3,7". If nothing is checked the string stays null and the callback receives
                    // null.
                    String ticketTypeIds = null;
                    for (TicketTypeModel model : ticketTypeModelList) {
                        if (model.isChecked) {
                            if (ticketTypeIds == null) ticketTypeIds = model.id;
                            else {
                                ticketTypeIds = ticketTypeIds + "," + model.id;
                            }
                        }
                    }
                    iFilterSearchCallback.getFilterID(ticketTypeIds, true);
                }
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    private void fetchTicketTypeFromDb() {
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelperInstance(getActivity());
        ticketTypeModelList = databaseHelper.getTicketType(mDateId);
        // Each row's tag holds its index in ticketTypeModelList, which is how a tap finds the
        // model it must update.
        int ticketTypeListSize = ticketTypeModelList.size();
        for (int i = 0; i < ticketTypeListSize; i++) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            CheckedTextView checkedTextView = (CheckedTextView) layoutInflater.inflate(R.layout.view_ticket_filter_row, null);
            checkedTextView.setTag(i);
            // Concatenating with an empty string turns the type into text, giving "null" when the
            // type is null.
            checkedTextView.setText("" + ticketTypeModelList.get(i).type);
            // The starting state comes from one of two sources: the model's own flag when no
            // earlier filter was passed, otherwise membership in mFilteredId.
            if (TextUtils.isEmpty(mFilteredId)) {
                if (ticketTypeModelList.get(i).isChecked) {
                    checkedTextView.setChecked(true);
                    checkedTextView.setCheckMarkDrawable(getResources().getDrawable(R.drawable.check_filter));
                } else {
                    checkedTextView.setChecked(false);
                    checkedTextView.setCheckMarkDrawable(getResources().getDrawable(R.drawable.uncheck_filter));
                }
            } else {
                // A type counts as selected when its id is one of the comma-joined ids. The model
                // flag is overwritten to match, so Done reads this state.
                if (Arrays.asList(mFilteredId.split(",")).contains(ticketTypeModelList.get(i).id)) {
                    checkedTextView.setChecked(true);
                    ticketTypeModelList.get(i).isChecked = true;
                    checkedTextView.setCheckMarkDrawable(getResources().getDrawable(R.drawable.check_filter));
                } else {
                    checkedTextView.setChecked(false);
                    ticketTypeModelList.get(i).isChecked = false;
                    checkedTextView.setCheckMarkDrawable(getResources().getDrawable(R.drawable.uncheck_filter));
                }
            }
            checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap flips the check mark, the drawable and the model flag together, so the
                    // list Done reads always matches what is on screen.
                    isSelectionChanged = true;
                    CheckedTextView checkedTextView = (CheckedTextView) view;
                    if (checkedTextView.isChecked()) {
                        checkedTextView.setChecked(false);
                        checkedTextView.setCheckMarkDrawable(getResources().getDrawable(R.drawable.uncheck_filter));
                        // The tag was stored as a boxed Integer in setTag, so it is cast back to
                        // int to index the list.
                        ticketTypeModelList.get((int) view.getTag()).isChecked = false;
                    } else {
                        checkedTextView.setChecked(true);
                        checkedTextView.setCheckMarkDrawable(getResources().getDrawable(R.drawable.check_filter));
                        ticketTypeModelList.get((int) view.getTag()).isChecked = true;
                    }
                }
            });
            container.addView(checkedTextView);
        }
    }
}
