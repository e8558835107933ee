/*
 * Wakeful intent service that uploads pending scan status rows in batches of up to 20. AppListener
 * starts it with the token as an extra. doWakefulWork loads the database helper and, if sync is
 * not done, fetchDataFromDb builds a JSON array and an id list that sendCall posts synchronously,
 * clearing the rows when the server answers success "1". onTaskRemoved sets a repeating alarm that
 * restarts the service after the app's task is removed.
 */
package com.privivex.android.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Model.SyncStatusModel;
import com.privivex.android.Utilities.AppConstant;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.Utilities.AppURL;
import com.privivex.android.Utilities.AppUtilities;
import com.privivex.android.Utilities.TLSSocketFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncStatusService extends WakefulIntentService {

    /**
     * Token from the starting intent; sendCall falls back to AppSettings when it is null or empty.
     */
    String mAccessToken;
    DatabaseHelper databaseHelper;

    public SyncStatusService(String name) {
        super(name);
    }

    /**
     * The system creates services through this no-argument constructor; "name" only labels the
     * worker thread.
     */
    public SyncStatusService() {
        super("name");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The restart intent carries the last token seen, which is null if no work has run yet;
        // sendCall then reads the stored token.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.putExtra("AccessToken", mAccessToken);
        restartServiceIntent.setPackage(getPackageName());

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated removals
        // update the same alarm instead of stacking several.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,
                restartServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // The alarm fires first immediately and then about every STATUS_CALL_DURATION, waking the
        // device.
        alarmService.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), AppConstant.STATUS_CALL_DURATION, restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        // This runs on the service's worker thread while the library holds a wakelock, so the
        // synchronous network call below is allowed.
        databaseHelper = DatabaseHelper.getDatabaseHelperInstance(this);
        mAccessToken = intent.getStringExtra("AccessToken");
        if (!databaseHelper.isSyncDone()) {
            fetchDataFromDb();
        }

    }

    /**
     * Comma list of the ids in the current batch, built by fetchDataFromDb and read by sendCall
     * within the same call.
     */
    private String id;


    public void fetchDataFromDb() {
        try {

            // Takes at most 20 rows per run; null or empty means nothing is sent. Exceptions are
            // printed, and the batch waits for the next run.
            List<SyncStatusModel> list = databaseHelper.fetchSyncDataFromDb(20);
            if (list != null && list.size() > 0) {
                int size = list.size();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < size; i++) {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(AppConstant.SYNC_JSON_BARCODE, list.get(i).barcode);
                    jsonObject.put(AppConstant.SYNC_JSON_DATE_TIME, list.get(i).date_time);
                    jsonObject.put(AppConstant.SYNC_JSON_STATUS, Integer.toString(list.get(i).status));

                    jsonArray.put(jsonObject);

                    // Joins ids with " , ", so 4, 7 and 9 become "4 , 7 , 9".
                    if (i == 0) {
                        id = String.valueOf(list.get(i).id);
                    } else {
                        id = id + " , " + (String.valueOf(list.get(i).id));
                    }
                }
                AppUtilities.showLogs("SyncStatusService", "--------json|" + jsonArray);

                sendCall(jsonArray);


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCall(JSONArray array) {

        String response = "";
        HttpsURLConnection connection = null;

        try {
            byte[] bytesToSend = array.toString().getBytes("UTF-8");
            Log.e("JSON : ", array.toString());

            URL url = new URL(AppURL.getSyncStatusURL());
            connection = (HttpsURLConnection) url.openConnection();
            connection.setSSLSocketFactory(new TLSSocketFactory());
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Uses the token from the intent when present and reads the stored one only when it is
            // missing.
            if (TextUtils.isEmpty(mAccessToken)) {
                mAccessToken = AppSettings.getToken(this);
            }

            connection.setRequestProperty("token", mAccessToken.trim());
            connection.setRequestMethod("POST");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(bytesToSend);
            outputStream.flush();


            ///////////////////// Reading //////////////////////////////////////////////////////////////

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are concatenated without separators before JSON parsing.
                response = response + line;
            }

            outputStream.close();
            reader.close();

            // response starts as "" and is never null; a non-JSON reply throws into the catch, so
            // the rows stay unsent until a later run.
            if (response != null) {

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("success")) {
                    String status = jsonObject.optString("success");
                    // Only a success value that renders as "1" clears the batch; anything else
                    // keeps the rows to be sent again.
                    if (status.equalsIgnoreCase("1")) {
                        databaseHelper.clearSentScanStatus(id);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

}
