/*
 * Synchronises the local ticket table for one venue and date with the server. It POSTs the venue
 * id, the date id and, when known, the last sync time, then applies the reply's "to_add",
 * "to_delete" and "to_update" arrays to the database in that order. After the ticket changes, the
 * reply's "last_datetime" and the "capacity" and "booked" figures from "stats" are saved against
 * the date through DatabaseHelper.updateEventData. The outcome goes to ITicketListCallback from
 * doInBackground, so it runs on the background thread, and the connection is closed in finally.
 */
package com.privivex.android.Async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.privivex.android.DAOModel.TicketDAOModel;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Interface.ITicketListCallback;
import com.privivex.android.Interface.OnDataChangeListener;
import com.privivex.android.R;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.Utilities.AppURL;
import com.privivex.android.Utilities.TLSSocketFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketListAsync extends AsyncTask<Void, Void, Void> {
    private StringBuilder mParams = new StringBuilder();
    private ITicketListCallback mAsyncCallback;
    /**
     * Handed to each TicketDAOModel built from "to_add" and then to onSuccess, so both see the
     * same list instance.
     */
    private ArrayList<String> mTicketTitleList = new ArrayList<>();
    private String mDateId;
    private Context mContext;
    private TextView tvMessage;
    private String mVenueId;
    private HttpsURLConnection request;
    private URL url;
    private String mAccessToken;
    private int responseCode;
    private OnDataChangeListener mOnDataChangeListener;
    private String mLastSyncTime;


    public TicketListAsync(Context mContext, TextView tvMessage, String mVenueId, String mDateId, String mLastSyncTime, ITicketListCallback mAsyncCallback) {
        this.mContext = mContext;
        this.mDateId = mDateId;
        this.mVenueId = mVenueId;
        this.mLastSyncTime = mLastSyncTime;
        this.mAsyncCallback = mAsyncCallback;
        // The token is read from AppSettings when the task is created, not when it runs.
        this.mAccessToken = AppSettings.getToken(mContext);

    }


    @Override
    protected Void doInBackground(Void... params) {

        String line;

        StringBuilder responseBuilder;
        try {
            url = new URL(AppURL.getTicketListURL());

            request = (HttpsURLConnection) url.openConnection();
            request.setSSLSocketFactory(new TLSSocketFactory());
            request.setReadTimeout(AppURL.READ_TIMEOUT);
            request.setConnectTimeout(AppURL.CONNECTION_TIMEOUT);
            request.setUseCaches(false);
            request.setDoOutput(true);//indicates POST method
            request.setDoInput(true);
            // Request properties must be set before getOutputStream opens the connection below.
            request.setRequestProperty("token", mAccessToken.trim());

            request.setRequestMethod("POST");

            OutputStream os = request.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            // The venue and date ids are trimmed before encoding; last_datetime is sent as stored.
            setPostDataString("venue_id", mVenueId.trim());
            setPostDataString("date_id", mDateId.trim());
            // With no stored sync time, the parameter is left out entirely rather than sent empty.
            if (!TextUtils.isEmpty(mLastSyncTime)) {
                setPostDataString("last_datetime", mLastSyncTime);
            }


            writer.write(mParams.toString());
            writer.flush();
            writer.close();

            BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream()));
            responseBuilder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                responseBuilder.append(line);

            }
            br.close();
            JSONObject jsonObject = new JSONObject(responseBuilder.toString());
            final Dao<TicketDAOModel, String> dao = DatabaseHelper.getDatabaseHelperInstance(mContext).getTicketDao();
            if (jsonObject.has("to_add")) {
                final JSONArray jsonArray = jsonObject.optJSONArray("to_add");
                final int length = jsonArray.length();

                // callBatchTasks runs the whole loop as one ORMLite batch, so the inserts are
                // grouped rather than committed one by one. getJSONObject throws on a non-object
                // entry, which stops the remaining entries and reaches the outer catch.
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (int i = 0; i < length; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            dao.createOrUpdate(new TicketDAOModel(mTicketTitleList, object, mDateId, mVenueId));
                        }
                        return null;
                    }
                });
            }

            if (jsonObject.has("to_delete")) {
                JSONArray toDeleteArray = jsonObject.optJSONArray("to_delete");
                int length = toDeleteArray.length();

                // Deletes run after adds, so a ticket listed in both "to_add" and "to_delete" ends
                // up removed.
                for (int i = 0; i < length; i++) {

                    // A new DeleteBuilder per ticket keeps each where clause to a single equality,
                    // which deletes every row whose "ticket" column matches.
                    DeleteBuilder<TicketDAOModel, String> deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where().eq("ticket", toDeleteArray.optJSONObject(i).optString("ticket"));
                    deleteBuilder.delete();
                }
            }

            if (jsonObject.has("to_update")) {
                JSONArray toUpdateArray = jsonObject.optJSONArray("to_update");
                int length = toUpdateArray.length();
                for (int i = 0; i < length; i++) {

                    UpdateBuilder<TicketDAOModel, String> updateBuilder = dao.updateBuilder();
                    // optString gives "" for a missing key, so an entry without, say, "barcode"
                    // writes an empty barcode rather than keeping the old one.
                    updateBuilder.updateColumnValue("scan_status", toUpdateArray.optJSONObject(i).optString("scan_status"));
                    updateBuilder.updateColumnValue("barcode", toUpdateArray.optJSONObject(i).optString("barcode"));
                    updateBuilder.updateColumnValue("scan_count", toUpdateArray.optJSONObject(i).optString("scan_count"));
                    // Matching is on the "ticket" column; an update for a ticket not in the table
                    // changes no rows and raises no error.
                    updateBuilder.where().eq("ticket", toUpdateArray.optJSONObject(i).optString("ticket"));
                    updateBuilder.update();
                }
            }
            // If "stats" is absent, optJSONObject returns null and the next line throws, so
            // onError is reported after the ticket changes have already been saved.
            JSONObject stats = jsonObject.optJSONObject("stats");
            // Stored against mDateId together with the capacity and booked counts, all passed as
            // strings.
            DatabaseHelper.getDatabaseHelperInstance(mContext).updateEventData(mDateId, jsonObject.optString("last_datetime"), stats.optString("capacity"), stats.optString("booked"));
            if (mAsyncCallback != null) {
                mAsyncCallback.onSuccess(mTicketTitleList);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (mAsyncCallback != null) {
                try {
                    // getResponseCode gives the server status when getInputStream failed on an
                    // error status; if it throws, responseCode stays 0.
                    responseCode = request.getResponseCode();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                mAsyncCallback.onError(mContext.getResources().getString(R.string.error), responseCode);
            }
        } finally {
            if (request != null) {
                request.disconnect();
            }
        }
        return null;
    }


    /**
     * Pairs are joined with "&", and both key and value are URL-encoded as UTF-8; venue "12" and
     * date "5" give "venue_id=12&date_id=5".
     */
    private void setPostDataString(String key, String value) {
        try {
            if (!TextUtils.isEmpty(mParams)) {
                mParams.append("&");
            }
            mParams.append(URLEncoder.encode(key, "UTF-8")).
                    append("=").append(URLEncoder.encode(value, "UTF-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
