package com.belvomex.scanner;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.BelvoMex.ScanAPI.SktScanErrors;
import com.google.android.material.snackbar.Snackbar;
import com.privivex.android.R;
import com.privivex.android.UI.TicketListActivity;
import com.privivex.android.Utilities.AppConstant;
import com.privivex.android.Utilities.AppUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import zXingScanner.ZXingScannerActivity;

public class ConnectedDeviceListFragment extends DialogFragment {
    private static final String ARG_PAIRED_DEVICES = "param1";
    private int _previousSoftScanStatus = -1;
    private boolean mIsBroadcastRegistered = false;
    private boolean isStopCurrentCHS = false;
    private String mUpcomingCHS;
    private String mDateId;
    private View rootView;
    private String mSelectedFilters;
    private String mVenueId;
    private ArrayList<String> mPairedDevices;
    private LinearLayout container;
    private Button mCameraButton;
    private TextView mCHSStatusTextView;
    private String mHostBluetoothAddress;
    private Button mCancelButton;

    public ConnectedDeviceListFragment() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;


            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.mIsBroadcastRegistered) {
            getActivity().unregisterReceiver(this._newItemsReceiver);
        }
        isStopCurrentCHS = false;
        mUpcomingCHS = "";
    }

    Handler handler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        setStyle(STYLE_NO_TITLE, R.style.ActivityDialog);
        if (getArguments() != null) {
            mPairedDevices = getArguments().getStringArrayList(ARG_PAIRED_DEVICES);
            mVenueId = getArguments().getString(AppConstant.KEY_VENUE_ID);
            mDateId = getArguments().getString(AppConstant.KEY_DATE_ID);
            mSelectedFilters = getArguments().getString(AppConstant.KEY_FILTERS);
            mHostBluetoothAddress = getArguments().getString(AppConstant.KEY_BLUETOOTH_ADDRESS);
        }

        if (mPairedDevices != null) {
            for (int i = 0; i < mPairedDevices.size(); i++) {
                AppUtilities.showLogs("ConnectedDeviceListFragment","-----"+i+"---on create|"+mPairedDevices.get(i));
            }
        }

        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_connected_devices, null, false);
        LinearLayout container = rootView.findViewById(R.id.container_connected_devices_dialog);
        mCHSStatusTextView = rootView.findViewById(R.id.chs_status_textview_dialog);
        mCameraButton = rootView.findViewById(R.id.camera_connected_devices_dialog);
        mCancelButton = rootView.findViewById(R.id.cancel_connected_devices_dialog);
        if (mPairedDevices != null) {
            container.setVisibility(View.VISIBLE);
            mCHSStatusTextView.setVisibility(View.VISIBLE);
            int size = mPairedDevices.size();
            for (int i = 0; i < size; i++) {
                View row = LayoutInflater.from(getActivity()).inflate(R.layout.view_row_connected_device, null, false);
                TextView tv = row.findViewById(R.id.title_textview_connectedDeviceRow);
                tv.setTag(i);
                String device = mPairedDevices.get(i);
                // The last 18 characters of an entry are stripped for display
                if (device.length() > 18) {
                    tv.setText(device.substring(0, device.length() - 18));
                } else {
                    tv.setText("" + mPairedDevices.get(i));
                }
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            int position = (int) view.getTag();
                            AppUtilities.showLogs("ConnectedDeviceListFragment", "----position|" + position);
                            if (!mIsBroadcastRegistered) {
                                registerBroadcast();
                                mIsBroadcastRegistered = true;
                            }
                            mCHSStatusTextView.setText("Connecting.....");
                            if (SingleEntryApplication._ezPairInProgress == true) {
                                Toast.makeText(getActivity(), " " + getString(R.string.chs_pairing_in_progress), Toast.LENGTH_SHORT).show();
                            } else {
                                String currentCHS = mPairedDevices.get(position);
                                if(currentCHS!=null && currentCHS.length()>18)
                                {
                                    currentCHS = currentCHS.substring(0, currentCHS.length() - 18);
                                    AppUtilities.showLogs("ConnectedDeviceListFragment", "--socket--current|" + currentCHS+"-----static|"+TicketListActivity.connectedCHSId+"--AppConstant.isCHSOn|"+AppConstant.isCHSOn);
                                    AppUtilities.showLogs("ConnectedDeviceListFragment", "--TicketListActivity.connectedCHSId|" + TicketListActivity.connectedCHSId+"-----AppConstant.isCHSOn|"+AppConstant.isCHSOn+"---mHostBluetoothAddress|"+mHostBluetoothAddress);
                                    if (AppConstant.isCHSOn == true)
                                    {
                                        AppUtilities.showLogs("ConnectedDeviceListFragment", "-----------111");
                                        if (!TextUtils.isEmpty(TicketListActivity.connectedCHSId) && currentCHS.trim()
                                                .equalsIgnoreCase(TicketListActivity.connectedCHSId.trim())) {
                                            AppUtilities.showLogs("ConnectedDeviceListFragment", "-----------2222");
                                        } else {
                                            // Stop the current scanner; pairing with the new one starts on removal
                                            AppUtilities.showLogs("ConnectedDeviceListFragment", "-----------333");
                                            mUpcomingCHS = currentCHS;
                                            TicketListActivity.connectedCHSId = currentCHS;
                                            isStopCurrentCHS = true;
                                            Intent pairIntent = new Intent(SingleEntryApplication.STOP_EZ_PAIR);
                                            getActivity().sendBroadcast(pairIntent);
                                        }
                                    } else {
                                        TicketListActivity.connectedCHSId = currentCHS;
                                        AppUtilities.showLogs("ConnectedDeviceListFragment", "-----------4444");
                                        Intent pairIntent = new Intent(SingleEntryApplication.START_EZ_PAIR);
                                        pairIntent.putExtra(SingleEntryApplication.EXTRA_EZ_PAIR_DEVICE, TicketListActivity.connectedCHSId);
                                        pairIntent.putExtra(SingleEntryApplication.EXTRA_EZ_PAIR_HOST_ADDRESS, mHostBluetoothAddress);
                                        getActivity().sendBroadcast(pairIntent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                container.addView(row);
            }
        } else {
            container.setVisibility(View.GONE);
            mCHSStatusTextView.setVisibility(View.GONE);
        }

        mCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtilities.showLogs("ConnectedDeviceListFragment", "---mCameraButton.setOnClickListener");
                boolean isCameraAvailable = AppUtilities.isCameraAvailable(getActivity().getApplicationContext());
                if (isCameraAvailable) {
                    if (Build.VERSION.SDK_INT >= 6.0) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                                AppUtilities.showLogs("AboutActivity", "----11111");
                                Snackbar.make(mCameraButton, getContext().getString(R.string.camera_permission_msg), Snackbar.LENGTH_LONG).show();
                            }
                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    AppConstant.MY_PERMISSIONS_REQUEST_CAMERA);

                        } else {
                            AppUtilities.showLogs("AboutActivity", "----33333");
                            openCameraScannerActivity();
                        }
                    } else {
                        openCameraScannerActivity();
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getActivity().getApplicationContext().getString(R.string.no_camera_found_alert), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        return rootView;
    }


    public void openCameraScannerActivity()
    {
        Intent scannerIntent = new Intent(getActivity().getApplicationContext(), ZXingScannerActivity.class);
        if (TextUtils.isEmpty(mVenueId) && TextUtils.isEmpty(mSelectedFilters)) {
            scannerIntent.putExtra(AppConstant.KEY_SCAN_TYPE, getString(R.string.test_scan_text));
            scannerIntent.putExtra(AppConstant.KEY_CAMERA, true);
            startActivity(scannerIntent);
        } else {
            scannerIntent.putExtra(AppConstant.KEY_FILTERS, mSelectedFilters);
            scannerIntent.putExtra(AppConstant.KEY_VENUE_ID, mVenueId);
            scannerIntent.putExtra(AppConstant.KEY_DATE_ID, mDateId);
            scannerIntent.putExtra(AppConstant.KEY_CAMERA, true);
            startActivityForResult(scannerIntent, TicketListActivity.requestCode);
        }
        getDialog().dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case AppConstant.MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtilities.showLogs("ConnectedDeviceListFragment", "permission granted");
                    Toast.makeText(getContext(), getContext().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                    openCameraScannerActivity();
                } else {
                    AppUtilities.showLogs("ConnectedDeviceListFragment", "permission denied");
                    Toast.makeText(getContext(), getContext().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
    private final BroadcastReceiver _newItemsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtilities.showLogs("ConnectedDeviceListFragment", "______________intent.getAction()|" + intent.getAction());
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Iterator<String> keys = intent.getExtras().keySet().iterator();
                AppUtilities.showLogs("ConnectedDeviceListFragment", "Dumping Intent start");
                while (keys.hasNext()) {
                    String key = keys.next();
                    AppUtilities.showLogs("ConnectedDeviceListFragment", "[" + key + "=" + extras.get(key) + "]");
                }
                AppUtilities.showLogs("ConnectedDeviceListFragment", "Dumping Intent end");
            } else {
                AppUtilities.showLogs("ConnectedDeviceListFragment", "BUNDLE IS NULL");
            }


            AppUtilities.showLogs("ConnectedDeviceListFragment", "________________END__________________________");
            if (intent.getAction().equalsIgnoreCase(SingleEntryApplication.NOTIFY_SCANPI_INITIALIZED)) {
                mCHSStatusTextView.setText("Waiting for scanner...");
                if (btn != null) {
                    btn.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equalsIgnoreCase(SingleEntryApplication.NOTIFY_SCANNER_ARRIVAL)) {
                boolean is_soft_scan = intent.getBooleanExtra(SingleEntryApplication.EXTRA_ISSOFTSCAN, false);
                String devicename = intent.getStringExtra(SingleEntryApplication.EXTRA_DEVICENAME);
                mCHSStatusTextView.setText("Connected " + devicename);
                if(btn!=null)
                {
                    btn.setVisibility(View.INVISIBLE);
                }
                if (btn != null) {
                    btn.setVisibility(View.VISIBLE);
                }
                if (is_soft_scan) {

                    HashMap<String, Object> hashmap = new HashMap<String, Object>();
                    hashmap.put("SoftScanContext", getActivity());

                    SingleEntryApplication.getApplicationInstance().setOverlayView(hashmap);
                } else {
                    Intent soundConfigIntent = new Intent(
                            SingleEntryApplication.GET_SOUND_CONFIG);
                    getActivity().getApplicationContext().sendBroadcast(soundConfigIntent);
                }
                AppConstant.isCHSOn = true;
                AppUtilities.showLogs("ConnectedDeviceListFragment", "---broadcast-NOTIFY_SCANNER_ARRIVAL|");
                Intent scannerIntent = new Intent(getActivity(), ZXingScannerActivity.class);
                if (TextUtils.isEmpty(mVenueId) && TextUtils.isEmpty(mSelectedFilters)) {
                    scannerIntent.putExtra(AppConstant.KEY_SCAN_TYPE, getString(R.string.test_scan_text));
                    startActivity(scannerIntent);
                }
                else {
                    scannerIntent.putExtra(AppConstant.KEY_FILTERS, mSelectedFilters);
                    scannerIntent.putExtra(AppConstant.KEY_VENUE_ID, mVenueId);
                    scannerIntent.putExtra(AppConstant.KEY_DATE_ID, mDateId);
                    startActivityForResult(scannerIntent, TicketListActivity.requestCode);
                }


            } else if (intent.getAction().equalsIgnoreCase(SingleEntryApplication.NOTIFY_SCANNER_REMOVAL)) {
                AppUtilities.showLogs("ConnectedDeviceListFragment", "------------NOTIFY_SCANNER_REMOVAL-isStopCurrentCHS|"+isStopCurrentCHS+"----id|"+TicketListActivity.connectedCHSId);
                boolean is_soft_scan = intent.getBooleanExtra(SingleEntryApplication.EXTRA_ISSOFTSCAN, false);
                mCHSStatusTextView.setText("Status : Scanner has disconnected");
                // The previous scanner was stopped on purpose: pair with the selected one now
                if(isStopCurrentCHS==true)
                {
                    isStopCurrentCHS = false;
                    mUpcomingCHS="";
                    Intent pairIntent = new Intent(SingleEntryApplication.START_EZ_PAIR);
                    pairIntent.putExtra(SingleEntryApplication.EXTRA_EZ_PAIR_DEVICE, TicketListActivity.connectedCHSId);
                    pairIntent.putExtra(SingleEntryApplication.EXTRA_EZ_PAIR_HOST_ADDRESS, mHostBluetoothAddress);
                    getActivity().sendBroadcast(pairIntent);
                }
            } else if (intent.getAction().equalsIgnoreCase(SingleEntryApplication.NOTIFY_DECODED_DATA)) {
                char[] cArray = intent.getCharArrayExtra(SingleEntryApplication.EXTRA_DECODEDDATA);
            } else if (intent.getAction().equalsIgnoreCase(SingleEntryApplication.NOTIFY_ERROR_MESSAGE)) {
                String message = intent.getStringExtra(SingleEntryApplication.EXTRA_ERROR_MESSAGE);
                mCHSStatusTextView.setText("Status: " + getString(R.string.chs_error));
            } else if (intent.getAction().equalsIgnoreCase(SingleEntryApplication.GET_SOUND_CONFIG_COMPLETE)) {
                String result = intent.getStringExtra(SingleEntryApplication.EXTRA_SOUND_CONFIG_FREQUENCY);
            } else if (intent.getAction().equalsIgnoreCase(SingleEntryApplication.GET_SOFTSCAN_COMPLETE)) {
                long error = intent.getLongExtra(SingleEntryApplication.EXTRA_ERROR, 0);
                if (SktScanErrors.SKTSUCCESS(error)) {
                    char softScanStatus = intent.getCharExtra(SingleEntryApplication.EXTRA_SOFTSCAN_STATUS, '\u0002');
                    _previousSoftScanStatus = softScanStatus;
                }
            } else if (intent.getAction().equalsIgnoreCase(SingleEntryApplication.SET_SOFTSCAN_COMPLETE)) {
                long error = intent.getLongExtra(SingleEntryApplication.EXTRA_ERROR, 0);
            } else if (intent.getAction().equalsIgnoreCase(SingleEntryApplication.SET_OVERLAYVIEW_COMPLETE)) {
                long error = intent.getLongExtra(SingleEntryApplication.EXTRA_ERROR, 0);
                SktScanErrors.SKTSUCCESS(error);
            } else if (intent.getAction().equalsIgnoreCase(SingleEntryApplication.SET_TRIGGER_COMPLETE)) {
                long error = intent.getLongExtra(SingleEntryApplication.EXTRA_ERROR, 0);
                if (!SktScanErrors.SKTSUCCESS(error)) {
                    Toast.makeText(context, String.format(context.getString(R.string.formaterrorwhiletriggering), error), Toast.LENGTH_LONG).show();
                }
            } else if (intent.getAction().contains(SingleEntryApplication.NOTIFY_EZ_PAIR_COMPLETED)) {


            }
        }
    };
    Button btn;

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter(SingleEntryApplication.NOTIFY_SCANPI_INITIALIZED);
        getActivity().registerReceiver(_newItemsReceiver, filter);
        filter = new IntentFilter(SingleEntryApplication.NOTIFY_SCANNER_ARRIVAL);
        getActivity().registerReceiver(_newItemsReceiver, filter);
        filter = new IntentFilter(SingleEntryApplication.NOTIFY_SCANNER_REMOVAL);
        getActivity().registerReceiver(_newItemsReceiver, filter);
        filter = new IntentFilter(SingleEntryApplication.NOTIFY_ERROR_MESSAGE);
        getActivity().registerReceiver(_newItemsReceiver, filter);
        filter = new IntentFilter(SingleEntryApplication.NOTIFY_CLOSE_ACTIVITY);
        getActivity().registerReceiver(_newItemsReceiver, filter);
        filter = new IntentFilter(SingleEntryApplication.SET_SOUND_CONFIG_COMPLETE);
        getActivity().registerReceiver(_newItemsReceiver, filter);
        filter = new IntentFilter(SingleEntryApplication.GET_SOUND_CONFIG_COMPLETE);
        getActivity().registerReceiver(_newItemsReceiver, filter);
        filter = new IntentFilter(SingleEntryApplication.GET_SOFTSCAN_COMPLETE);
        getActivity().registerReceiver(_newItemsReceiver, filter);
        filter = new IntentFilter(SingleEntryApplication.SET_SOFTSCAN_COMPLETE);
        getActivity().registerReceiver(_newItemsReceiver, filter);
        filter = new IntentFilter(SingleEntryApplication.SET_TRIGGER_COMPLETE);
        getActivity().registerReceiver(_newItemsReceiver, filter);
        filter = new IntentFilter(SingleEntryApplication.SET_OVERLAYVIEW_COMPLETE);
        getActivity().registerReceiver(_newItemsReceiver, filter);
        SingleEntryApplication.getApplicationInstance().increaseViewCount();
        filter = new IntentFilter(SingleEntryApplication.NOTIFY_EZ_PAIR_COMPLETED);
        getActivity().registerReceiver(_newItemsReceiver, filter);
    }

    public static ConnectedDeviceListFragment newInstance(ArrayList<String> pairedDevices, String filter, String mVenueId, String mDateId, String mHostBluetoothAddress) {
        ConnectedDeviceListFragment fragment = new ConnectedDeviceListFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PAIRED_DEVICES, pairedDevices);

        args.putString(AppConstant.KEY_FILTERS, filter);
        args.putString(AppConstant.KEY_VENUE_ID, mVenueId);
        args.putString(AppConstant.KEY_DATE_ID, mDateId);
        args.putString(AppConstant.KEY_BLUETOOTH_ADDRESS, mHostBluetoothAddress);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtilities.showLogs("ConnectedDeviceListFragment", "log----onActivityResult|resultCode" + resultCode);
        AppUtilities.showLogs("ConnectedDeviceListFragment", "log----onActivityResult|requestCode" + requestCode);
        AppUtilities.showLogs("ConnectedDeviceListFragment", "log----onActivityResult|data" + data);
        if(resultCode == TicketListActivity.resultCode)
        {
            if(getDialog()!=null)
            {
                getDialog().dismiss();
            }
        }
    }
}
