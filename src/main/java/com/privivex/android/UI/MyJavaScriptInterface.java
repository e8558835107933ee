/*
 * Links page script to the app: showHTML strips tags from the markup it receives, reads what
 * remains as JSON, saves email_id and app_token, and notifies the listener once a token is saved.
 */
package com.privivex.android.UI;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.privivex.android.Utilities.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJavaScriptInterface {

    private Context ctx;
    private AppTokenListener appTokenListener;

    /**
     * Must be set before any page containing app_token reaches showHTML, because the listener is
     * called without a null check.
     */
    public void setAppTokenListener(AppTokenListener  appTokenListener)
    {
        this.appTokenListener = appTokenListener;
    }

    MyJavaScriptInterface(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Runs on the WebView's JavaScript bridge thread, not the main thread. The non-greedy pattern
     * removes each tag, so "<html><body>{...}</body></html>" becomes "{...}". Because "." does not
     * match line breaks, a tag split across lines stays. Text that is not JSON only logs the
     * JSONException.
     */
    @JavascriptInterface
    public void showHTML(String html) {
        // Strip the markup so only the JSON body of the page remains
        html = html.replaceAll("<.*?>","");
        try {
            JSONObject obj = new JSONObject(html);
            if (obj.has("email_id")) {
                AppSettings.setEmailID(ctx, obj.getString("email_id"));
            }
            if (obj.has("app_token")) {
                AppSettings.setToken(ctx, obj.getString("app_token"));
                appTokenListener.appTokenSubmitted();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    interface AppTokenListener {

        public void appTokenSubmitted();

    }

}
