/*
 * Sends an email and password to the login endpoint as a URL-encoded POST form over HTTPS and
 * turns the JSON reply into one ILoginCallback call. A reply with "token" counts as success, and
 * one with "message" is passed on as an error flagged true. Anything else, including any
 * exception, goes to onError flagged false, carrying the raw body or the stack trace text.
 * Callbacks run on the background thread inside doInBackground.
 */
package com.privivex.android.Async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.privivex.android.Interface.ILoginCallback;
import com.privivex.android.Utilities.AppURL;
import com.privivex.android.Utilities.AppUtilities;
import com.privivex.android.Utilities.TLSSocketFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class LoginAsync extends AsyncTask<Void, Void, Void> {
    /**
     * Accumulates the form body across setPostDataString calls; an AsyncTask runs only once, so
     * the field starts empty for each login.
     */
    private StringBuilder mParams = new StringBuilder();
    private Context mContext;
    private ILoginCallback mLoginCallback;
    private SSLContext sslContext;
    private String userName;
    private String password;

    public LoginAsync(Context mContext, String userName, String password, ILoginCallback mLoginCallback) {
        this.mContext = mContext;
        this.password = password;
        this.userName = userName;
        this.mLoginCallback = mLoginCallback;


    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpsURLConnection connection = null;
        OutputStream os;
        BufferedWriter writer;
        BufferedReader reader;
        StringBuilder responseBuilder;
        String line;
        URL url;
        try {
            AppUtilities.showLogs("LoginAsync", "------AppURL.getLoginURL()|" + AppURL.getLoginURL());
            url = new URL(AppURL.getLoginURL());
            connection = (HttpsURLConnection) url.openConnection();

            connection.setSSLSocketFactory(new TLSSocketFactory());

            connection.setReadTimeout(AppURL.READ_TIMEOUT);
            connection.setConnectTimeout(AppURL.CONNECTION_TIMEOUT);
            connection.setUseCaches(false);
            connection.setDoOutput(true);//indicates POST method
            connection.setDoInput(true);
            connection.setRequestMethod("POST");

            // Opening the output stream starts the request, so the timeouts and method must be set
            // before this line.
            os = connection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            // Fields are encoded in this order, giving "email_id=...&password=..."; a space in
            // either value becomes "+".
            setPostDataString("email_id", userName);
            setPostDataString("password", password);
            writer.write(mParams.toString());
            AppUtilities.showLogs("LoginAsync", "-aftercall-----params written");
            writer.flush();
            writer.close();

            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            responseBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                responseBuilder.append(line);
            }
            reader.close();

            // "token" is checked before "message", so a reply holding both counts as success.
            JSONObject jsonObject = new JSONObject(responseBuilder.toString());
            if (jsonObject.has("token")) {
                if (mLoginCallback != null) {
                    mLoginCallback.onSuccess(jsonObject.optString("token"));
                }
            } else if (jsonObject.has("message")) {
                if (mLoginCallback != null) {
                    // true marks the text as a message supplied in the server's reply.
                    mLoginCallback.onError(jsonObject.optString("message"), true);
                }
            } else {
                if (mLoginCallback != null)
                    mLoginCallback.onError(responseBuilder.toString(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mLoginCallback != null) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                // The full stack trace, not just the exception message, is handed to onError,
                // flagged false.
                mLoginCallback.onError(sw.toString(), false);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private void setPostDataString(String key, String value) {
        try {
            // "&" goes in only between pairs, so the body never starts with it.
            if (!TextUtils.isEmpty(mParams)) {
                mParams.append("&");
            }
            mParams.append(URLEncoder.encode(key, "UTF-8")).
                    append("=").append(URLEncoder.encode(value, "UTF-8"));
            AppUtilities.showLogs("LoginAsync", "-inside-----key|" + key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
