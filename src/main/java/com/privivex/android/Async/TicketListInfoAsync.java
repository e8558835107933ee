/*
 * Fetches the scan log for one barcode with an authorised HTTPS GET and passes the reply's "data"
 * array to ITicketListInfoCallback.onSuccess. Failures are mapped to onError by HTTP status. A
 * generic error string is used only when even the status can't be read. Callbacks run on the
 * background thread, and doInBackground returns null.
 */
package com.privivex.android.Async;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.privivex.android.Interface.ITicketListInfoCallback;
import com.privivex.android.R;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.Utilities.AppURL;
import com.privivex.android.Utilities.TLSSocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketListInfoAsync extends AsyncTask<Void, Void, AlertDialog> {
    private StringBuilder mParams = new StringBuilder();
    private ITicketListInfoCallback mAsyncCallback;
    private ArrayList<String> mTicketListInfo = new ArrayList<>();
    private Context mContext;
    private String mBarcodeId;
    private String mAccessToken;
    private HttpsURLConnection request;
    private URL url;
    private int responseCode;
    private String inputLine;
    /**
     * The body is built here by string concatenation, one line at a time, without line breaks.
     */
    private String response = "";
    private ArrayList<String> ticketListInfo = new ArrayList<>();


    public TicketListInfoAsync(Context mContext, String mBarcodeId, ITicketListInfoCallback mAsyncCallback) {
        this.mContext = mContext;
        this.mBarcodeId = mBarcodeId;
        this.mAsyncCallback = mAsyncCallback;
        this.mAccessToken = AppSettings.getToken(mContext);

    }

    @Override
    protected AlertDialog doInBackground(Void... params) {
        try {
            // The barcode goes into the "barcode" query parameter exactly as passed in.
            url = new URL(AppURL.getTicketLogURL() + "?barcode=" + mBarcodeId);
            request = (HttpsURLConnection) url.openConnection();
            request.setSSLSocketFactory(new TLSSocketFactory());
            request.setUseCaches(false);
            request.setDoInput(true);
            request.setRequestProperty("token", mAccessToken.trim());
            request.setRequestMethod("GET");
            BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
            while ((inputLine = in.readLine()) != null) {
                response += inputLine;
            }
            in.close();

            JSONObject jsonObject = new JSONObject(response);
            // getJSONArray throws if "data" is missing or not an array, so such a reply is handled
            // as an error.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (mAsyncCallback != null) {
                mAsyncCallback.onSuccess(jsonArray);
            }
            responseCode = request.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
            if (mAsyncCallback != null) {
                try {
                    // With HttpURLConnection, an error status makes getInputStream throw, yet the
                    // status is still readable here; a 500 reply, for example, reaches
                    // onError(null, 500).
                    responseCode = request.getResponseCode();
                    // A 404 reaches onError as "No logs found"; any other status goes with no text,
                    // so the screen decides by the code.
                    if (responseCode == 404) {
                        mAsyncCallback.onError("No logs found", responseCode);
                    } else {
                        mAsyncCallback.onError(null, responseCode);
                    }

                } catch (IOException e1) {
                    e1.printStackTrace();
                    // Falls back to the generic error string; responseCode is still 0 here, since
                    // the read just failed and nothing set it earlier.
                    mAsyncCallback.onError(mContext.getResources().getString(R.string.error), responseCode);

                }

            }
        } finally {
            if (request != null) {
                request.disconnect();
            }
        }
        return null;
    }


}
