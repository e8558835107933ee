/*
 * Job that uploads pending scan status rows to the server and chains itself to run again.
 * onStartJob sets the shared databaseHelper; when the helper reports that sync is not done,
 * fetchDataFromDb turns up to 30 rows into a JSON array, records their ids in the id field and
 * hands the array to the SynchData task. That task posts the array with the stored token and, when
 * the reply's success field is "1", clears the rows named by id. scheduleRefresh then queues the
 * next run at least 15 seconds later.
 */
package com.privivex.android.Service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

public class MyJobService extends JobService {

    DatabaseHelper databaseHelper;


    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e("my job service","on job start");
        databaseHelper = DatabaseHelper.getDatabaseHelperInstance(this);
        // jobFinished is called before any work and onStartJob returns false, so the scheduler
        // treats the job as complete at once; the upload carries on in the AsyncTask apart from
        // the job.
        jobFinished(params, false);
        if (!databaseHelper.isSyncDone()) {
            fetchDataFromDb();
        }
        // Rescheduling happens on every run, whether or not rows were sent, which keeps the chain
        // of jobs going.
        scheduleRefresh();
        return false;
    }

    /**
     * Token read from AppSettings just before each request and sent as the token header.
     */
    String mAccessToken;
    private void scheduleRefresh()
    {
        JobScheduler mJobScheduler = (JobScheduler) getApplicationContext().getSystemService( Context.JOB_SCHEDULER_SERVICE );

        // Fixed job id 101: scheduling again with the same id replaces any pending job of this
        // service instead of adding a second one.
        JobInfo.Builder mJobBuilder =
                new JobInfo.Builder(101, new ComponentName(this, MyJobService.class));
        // Minimum delay of 15000 ms, runnable on any network type; with no periodic setting, each
        // run has to schedule the next one.
        mJobBuilder
                .setMinimumLatency( 15000 )
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        mJobScheduler.schedule( mJobBuilder.build() );
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the scheduler not to retry a job stopped early; the next run still depends on
        // scheduleRefresh.
        return false;
    }

    /**
     * Takes a batch of at most 30 rows; a null or empty result sends nothing. Any exception while
     * building the JSON is printed, and the rows wait for a later run.
     */
    public void fetchDataFromDb() {
        try {

            List<SyncStatusModel> list = databaseHelper.fetchSyncDataFromDb(30);
            if (list != null && list.size() > 0) {
                int size = list.size();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < size; i++) {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(AppConstant.SYNC_JSON_BARCODE, list.get(i).barcode);
                    jsonObject.put(AppConstant.SYNC_JSON_DATE_TIME, list.get(i).date_time);
                    // Status goes out as a string, so 2 becomes "2".
                    jsonObject.put(AppConstant.SYNC_JSON_STATUS, Integer.toString(list.get(i).status));

                    jsonArray.put(jsonObject);

                    // Builds a comma list of the ids sent, later passed to clearSentScanStatus;
                    // ids 4, 7 and 9 give "4 , 7 , 9".
                    if (i == 0) {
                        id = String.valueOf(list.get(i).id);
                    } else {
                        id = id + " , " + (String.valueOf(list.get(i).id));
                    }
                }
                AppUtilities.showLogs("SyncStatusService", "--------json|" + jsonArray);

                // Runs the request off the main thread; the id string built above must stay
                // unchanged until onPostExecute reads it.
                new SynchData().execute(jsonArray);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids of the batch in flight, written by fetchDataFromDb and read when the reply arrives; it
     * must not be overwritten by another fetch before that reply is handled.
     */
    private String id;

    /**
     * Posts one JSON batch on a background thread, then on the main thread clears the sent rows
     * once the server confirms.
     */
    private class SynchData extends AsyncTask<JSONArray, Void, String> {
        @Override
        protected String doInBackground(JSONArray... jsonArrays) {
            // Stays empty when any step fails, because exceptions are printed and swallowed.
            String response = "";
            String result = "";
            HttpsURLConnection connection = null;
            try {
                byte[] bytesToSend = jsonArrays[0].toString().getBytes("UTF-8");
                Log.e("JSON : ", jsonArrays[0].toString());

                URL url = new URL(AppURL.getSyncStatusURL());
                connection = (HttpsURLConnection) url.openConnection();
                // Connections use the app's TLSSocketFactory instead of the default socket
                // factory.
                connection.setSSLSocketFactory(new TLSSocketFactory());
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                mAccessToken = AppSettings.getToken(MyJobService.this);
                // A null token makes trim throw; the exception lands in the catch and leaves the
                // result empty.
                connection.setRequestProperty("token", mAccessToken.trim());
                connection.setRequestMethod("POST");
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(bytesToSend);
                outputStream.flush();

                ///////////////////// Reading //////////////////////////////////////////////////////////////
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which still parses as one JSON reply.
                    response = response + line;
                }
                outputStream.close();
                reader.close();
                result = response;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    // Disconnect runs after both success and failure.
                    connection.disconnect();
                }
            }

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("-------------1", "send Call Respo = " + result);
            // The result is never null here; an empty or non-JSON reply makes the JSONObject
            // constructor throw, which is caught, so the rows stay to be sent on a later run.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("success")) {
                        String status = jsonObject.optString("success");
                        // optString renders the field as text, so both a numeric 1 and the string
                        // "1" count as success; any other value keeps the rows in the database.
                        if (status.equalsIgnoreCase("1")) {
                            databaseHelper.clearSentScanStatus(id);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same request and success handling as SynchData, done synchronously on the calling thread, so
     * it must not be called from the main thread, where Android rejects network access.
     */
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
            mAccessToken = AppSettings.getToken(this);
            connection.setRequestProperty("token", mAccessToken.trim());
            connection.setRequestMethod("POST");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(bytesToSend);
            outputStream.flush();


            ///////////////////// Reading //////////////////////////////////////////////////////////////

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                response = response + line;
            }

            outputStream.close();
            reader.close();
            Log.e("-------------", "send Call Respo = " + response);
            if (response != null) {

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("success")) {
                    String status = jsonObject.optString("success");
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
