/*
 * Downloads one page of events over HTTPS, stores them in the local database as venues, their
 * performances and each performance's ticket types, and reports the outcome through
 * IAsyncCallback. doInBackground sends the request, parses the "data" object and saves the
 * server's total event count into Session. It then walks events, performances and ticket types in
 * nested loops, writing each with createOrUpdate and linking each child into its parent model's
 * list. Both callbacks are invoked inside doInBackground, so they run on the background thread,
 * and the connection is closed in finally on every path.
 */
package com.privivex.android.Async;

import android.content.Context;
import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;
import com.privivex.android.DAOModel.EventDAOModel;
import com.privivex.android.DAOModel.TicketTypeDAOModel;
import com.privivex.android.DAOModel.VenueDAOModel;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Interface.IAsyncCallback;
import com.privivex.android.R;
import com.privivex.android.Utilities.AppURL;
import com.privivex.android.Utilities.TLSSocketFactory;
import com.privivex.android.session.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventListAsync extends AsyncTask<Void, Void, Void> {
    /**
     * Carries the HTTP status to onError; it stays 0 if the status can't be read.
     */
    private int responseCode;
    private IAsyncCallback mAsyncCallback;
    private URL url;
    private HttpsURLConnection request;
    private String mAccessToken;
    private Context mContext;
    /**
     * Sent as the "skip" query value, so it counts items to skip, not pages.
     */
    private int pageCount;

    public EventListAsync(Context mContext, IAsyncCallback mAsyncCallback, String token, int count) {
        this.mContext = mContext;
        this.mAsyncCallback = mAsyncCallback;
        this.mAccessToken = token;
        this.pageCount = count;
    }

    @Override
    protected Void doInBackground(Void... params) {

        String line = "";
        StringBuilder responseBuilder;
        try {

            // Page size is fixed at 10; a count of 20 gives the query "?limit=10&skip=20", which
            // is the third page of ten.
            url = new URL(AppURL.getEventListURL() + "?limit=10&skip=" + pageCount);
            request = (HttpsURLConnection) url.openConnection();
            request.setSSLSocketFactory(new TLSSocketFactory());
            request.setUseCaches(false);
            request.setDoInput(true);
            request.setRequestMethod("GET");
            // The token header value is trimmed of surrounding whitespace.
            request.setRequestProperty("token", mAccessToken.trim());

            BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream()));
            responseBuilder = new StringBuilder();
            // readLine drops line breaks, so the body is joined into one string without them,
            // which JSON parsing doesn't need.
            while ((line = br.readLine()) != null) {
                responseBuilder.append(line);
            }
            br.close();
            JSONObject rootJSONObject = new JSONObject(responseBuilder.toString()).getJSONObject("data");
            JSONArray jsonEventArray = rootJSONObject.getJSONArray("events");
            JSONObject paginationObject = rootJSONObject.getJSONObject("pagination");

            // getInt throws when a key is missing or not numeric, so these reads require all five
            // pagination fields even though only "total" is kept; a missing one sends the task to
            // onError.
            paginationObject.getInt("limit");
            paginationObject.getInt("skip");
            int totalCount = paginationObject.getInt("total");
            paginationObject.getInt("current_page");
            paginationObject.getInt("total_page");
            // The total is saved before any event is stored, so it stays set even if a later write
            // fails.
            Session.setTotalCount(mContext, totalCount);
            int eventCount = jsonEventArray.length();
            DatabaseHelper databasehelper = DatabaseHelper.getDatabaseHelperInstance(mContext);
            Dao<VenueDAOModel, String> venuedao = databasehelper.getVenueDao();
            //jsonEventArray foreach
            for (int i = 0; i < eventCount; i++) {
                //"events" array
                JSONObject eventjson = jsonEventArray.optJSONObject(i);
                // Each event object becomes a venue row; createOrUpdate inserts it or overwrites
                // the row with the same id, so fetching a page again doesn't duplicate rows.
                VenueDAOModel venueDAOModel = new VenueDAOModel(eventjson);
                venuedao.createOrUpdate(venueDAOModel);
                JSONArray venuePerformancesJSONArray = eventjson.optJSONArray("performances");
                if (venuePerformancesJSONArray != null) {
                    int performanceCount = venuePerformancesJSONArray.length();
                    Dao<EventDAOModel, String> eventdao = databasehelper.getEventDao();
                    // The venue's performance list is rebuilt from this response, sized to the
                    // number of performances.
                    venueDAOModel.performancelist = new ArrayList<>(performanceCount);
                    for (int k = 0; k < performanceCount; k++) {
                        JSONObject performancejson = venuePerformancesJSONArray.optJSONObject(k);

                        // Each performance is saved with a reference to its venue and then added
                        // to the venue's in-memory list.
                        EventDAOModel eventDAOModel = new EventDAOModel(venueDAOModel, performancejson);
                        eventdao.createOrUpdate(eventDAOModel);
                        venueDAOModel.performancelist.add(eventDAOModel);


                        // A performance without "ticket_types" gives null here and gets no ticket
                        // types.
                        JSONArray performancesticketTypeJSONArray = performancejson.optJSONArray("ticket_types");
                        int length = performancesticketTypeJSONArray == null ? 0 : performancesticketTypeJSONArray.length();
                        // Ticket types are gathered the same way: a new list per performance, with
                        // each type saved before it is appended.
                        eventDAOModel.ticketTypeList = new ArrayList<>(length);
                        Dao<TicketTypeDAOModel, String> ticketTypeDao = databasehelper.getTicketTypeDao();
                        for (int m = 0; m < length; m++) {
                            JSONObject tickettype = performancesticketTypeJSONArray.optJSONObject(m);
                            TicketTypeDAOModel ticketTypeDAOModel = new TicketTypeDAOModel(eventDAOModel, tickettype);
                            ticketTypeDao.createOrUpdate(ticketTypeDAOModel);
                            eventDAOModel.ticketTypeList.add(ticketTypeDAOModel);
                        }
                    }

                }


            }


            // onSuccess runs only after every event, performance and ticket type has been written.
            if (mAsyncCallback != null) {
                mAsyncCallback.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mAsyncCallback != null) {
                try {
                    // The status can often still be read after a failure, e.g. 200 when the body
                    // was malformed, or the error status that made getInputStream throw.
                    responseCode = request.getResponseCode();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // The message is always the generic error string, so the caller tells cases apart
                // by the code.
                mAsyncCallback.onError(mContext.getResources().getString(R.string.error), responseCode);
            }
        } finally {
            // request is null only when the failure came before openConnection.
            if (request != null) {
                request.disconnect();
            }
        }
        return null;
    }


}
