/*
 * Offers scan, unscan and info actions for one ticket whose barcode, counts and permissions arrive
 * as fragment arguments. onCreateDialog reads the arguments, shows only the permitted buttons and
 * routes every button through one shared listener. Scanning runs scanTicket directly or, when
 * identification is required, through TicketCheck, with this fragment passed as the
 * IScanTicketCallback. Scan and unscan each change the local scanCount, store it through the
 * database helper, write a timestamped scan-info row, log an analytics event, dismiss the dialog
 * and ask the host list to refresh. Info opens the ticket detail activity for the barcode.
 */
package com.privivex.android.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.j256.ormlite.dao.Dao;
import com.belvomex.scanner.SingleEntryApplication;
import com.privivex.android.DAOModel.ScanInfoDAOModel;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Interface.IRefreshTicketListCallback;
import com.privivex.android.Interface.IScanTicketCallback;
import com.privivex.android.R;
import com.privivex.android.UI.TicketInfoListActivity;
import com.privivex.android.UI.TicketListActivity;
import com.privivex.android.Utilities.AppConstant;
import com.privivex.android.Utilities.AppUtilities;
import com.privivex.android.Utilities.TicketCheck;

import java.util.Date;

public class ScanUnscanDialogFragment extends DialogFragment implements IScanTicketCallback{
    private View rootView;
    private Button scanButton;
    private Button unscanButton;
    private Button infoButton;
    private TextView titleTextView;
    private TextView idTextView;
    /**
     * All three flags default to false, so without arguments neither the scan nor the unscan
     * button is shown.
     */
    private boolean scanAllowed = false;
    private boolean unScanAllowed=false;
    private boolean checkForIdentification=false;
    private String title;
    private String id;
    /**
     * A value of -1 means no limit, as checked in scanTicket.
     */
    private int scanLimit;
    /**
     * Scan and unscan change this in place, and it is written back to the database after each
     * change.
     */
    private int scanCount;
    private String ticketTypeName;
    private DatabaseHelper databaseHelper;
    private IRefreshTicketListCallback iRefreshTicketListCallback;
    private String mBarcode = "";
    /**
     * The encoded barcode is the key for the count update and the scan-info rows; the plain
     * mBarcode goes to analytics and to the info screen.
     */
    private String mBarcodeEncoded;
    private AlertDialog alertDialog;
    private Dao<ScanInfoDAOModel, String> scanInfoDao;

    @Override
    public void onAttach(Activity activity) {
        if(activity!=null){
            // The host must be a TicketListActivity; any other activity throws ClassCastException
            // here at attach time.
            iRefreshTicketListCallback = (TicketListActivity) activity;
        }
        super.onAttach(activity);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        scanInfoDao = DatabaseHelper.getDatabaseHelperInstance(getActivity()).getScanInfoDao();
        Bundle bundle = getArguments();
        if (bundle != null) {
            checkForIdentification=bundle.getBoolean("checkForIdentification");
            scanAllowed = bundle.getBoolean("scanAllowed");
            unScanAllowed = bundle.getBoolean("unScanAllowed");
            title = bundle.getString("title");
            id = bundle.getString("id");
            mBarcode = bundle.getString("barcode");
            scanLimit = bundle.getInt("scanLimit");
            scanCount = bundle.getInt("scanCount");
            ticketTypeName = bundle.getString("ticketTypeName");
            mBarcodeEncoded = bundle.getString("barcodeEncoded");
        }
        Log.e("bundle data : ", "" + bundle);
        databaseHelper = DatabaseHelper.getDatabaseHelperInstance(getActivity());
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        rootView = layoutInflater.inflate(R.layout.fragment_scan_unscan_dialog, null, false);
        scanButton = rootView.findViewById(R.id.scan_button_dialog);
        unscanButton = rootView.findViewById(R.id.unscan_button_dialog);
        infoButton = rootView.findViewById(R.id.info_button_dialog);
        titleTextView = rootView.findViewById(R.id.ticket_title_textview_dialog);
        idTextView = rootView.findViewById(R.id.ticket_id_textview_dialog);
        scanButton.setOnClickListener(onClickListener);
        unscanButton.setOnClickListener(onClickListener);
        infoButton.setOnClickListener(onClickListener);
        // Each action button is shown or hidden only from its flag in the arguments.
        if (scanAllowed) {
            scanButton.setVisibility(View.VISIBLE);
        } else {
            scanButton.setVisibility(View.GONE);
        }

        if (unScanAllowed) {
            unscanButton.setVisibility(View.VISIBLE);
        } else {
            unscanButton.setVisibility(View.GONE);
        }

        // A null or empty title or id hides its text view instead of showing a blank line.
        if(!TextUtils.isEmpty(title)){
            titleTextView.setText(" " + title);
        }else{
            titleTextView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(id)) {
            idTextView.setText(" " + id);
        }else{
            idTextView.setVisibility(View.GONE);
        }

        builder.setView(rootView);
        alertDialog = builder.create();
        // Tapping outside the dialog closes it.
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The buttons are told apart by comparing view identity with the stored fields.
            if (v == scanButton) {
                    try{
                        // TicketCheck receives this fragment as its callback;
                        // isUserWantsToScanTicket then scans on true and dismisses on false.
                        if (checkForIdentification) {
                            new TicketCheck().ticketAlertNotification(getActivity(), ScanUnscanDialogFragment.this, null, ticketTypeName);
                       } else {
                            scanTicket();
                           }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            } else if(v == unscanButton){
                try {
                    // Unscan only works when the count is above zero. At zero nothing is written,
                    // but the dismiss at the end of onClick still closes the dialog.
                    if (scanCount > 0) {
                        scanCount--;
                        databaseHelper.updateScanCount(mBarcodeEncoded, "" + scanCount);
                        // SCAN_UNCHECK marks an unscan, while scanTicket writes SCAN_CHECKIN.
                        scanInfoDao.createOrUpdate(new ScanInfoDAOModel(mBarcodeEncoded, new Date(), AppConstant.SCAN_UNCHECK));
                        SingleEntryApplication.setEventLog(AppConstant.ANALYTICS_CATEGORY_TICKET_ACTION, AppConstant.ANALYTICS_ACTION_UNSCANNED, mBarcode);
                        alertDialog.dismiss();
                        if (iRefreshTicketListCallback != null) {
                                // Unscan passes false and scan passes true, so the host can tell
                                // the two refreshes apart.
                                iRefreshTicketListCallback.refreshList(false);
                            }
                        }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }else if (v == infoButton) {
                try {
                    // The back stack is popped before the detail activity starts, with the barcode
                    // passed under the key "BarcodeId".
                    getActivity().getSupportFragmentManager().popBackStack();
                    Intent intent = new Intent(getActivity().getBaseContext(), TicketInfoListActivity.class);
                    intent.putExtra("BarcodeId", mBarcode);
                    getActivity().startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // This runs after every branch, including ones that caught an exception or did
            // nothing. On the identification path it closes the dialog right after the check
            // starts, before the callback answers.
            dismiss();
        }
    };

    @Override
    public void isUserWantsToScanTicket(boolean isScan, Object object) {
        // The fields read by scanTicket are still set at this point, so it can run after the
        // dialog has been dismissed.
        if (isScan) {
            scanTicket();
        } else {
            alertDialog.dismiss();
        }
    }

    private void scanTicket() {
        try {
            // The limit applies only when it is not -1. For example, with limit 2 and count 2 the
            // method only logs and writes nothing, while with limit -1 and count 5 it stores 6.
            if (scanCount >= scanLimit && scanLimit != -1 ) {
                    AppUtilities.showLogs("ScanUnscanDialogFragmnt", "---scan---check for this case");
            } else {
                    scanCount = scanCount + 1;
                    // The new count is stored as a string, and the check-in row records the
                    // current time.
                    databaseHelper.updateScanCount(mBarcodeEncoded, "" + scanCount);
                    scanInfoDao.create(new ScanInfoDAOModel(mBarcodeEncoded, new Date(), AppConstant.SCAN_CHECKIN));
                    SingleEntryApplication.setEventLog(AppConstant.ANALYTICS_CATEGORY_TICKET_ACTION, AppConstant.ANALYTICS_ACTION_SCANNED, mBarcode);
                    alertDialog.dismiss();
                    if (iRefreshTicketListCallback != null) {
                        iRefreshTicketListCallback.refreshList(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
