/*
 * Runs the web sign-in inside a WebView. After each page finishes, it injects a script that passes
 * the document's HTML to MyJavaScriptInterface, registered under the name HtmlViewer. That
 * interface parses the text as JSON, saves email_id and app_token, and calls appTokenSubmitted,
 * which opens EventActivity on a fresh task once a token is saved. Navigation requests are
 * filtered by host and path: sign-in and identity pages stay in the WebView, and everything else
 * goes to an external view intent. If a token already exists, EventActivity starts at once and
 * none of this is set up.
 */
package com.privivex.android.UI;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.privivex.android.R;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.utils.AdvancedWebView;

public class LoginGoogleActivity extends AppCompatActivity implements MyJavaScriptInterface.AppTokenListener, AdvancedWebView.Listener {

    private WebView myWebView;
    private String TAG = LoginGoogleActivity.class.getName();
    /**
     * Shown when a navigation request is checked and hidden when a page finishes; onStop dismisses
     * it.
     */
    private ProgressDialog progressDialog;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_google);


        // EventActivity is started here without task flags. The dialog and the WebView are created
        // only in the else branch, when no token is saved.
        if (AppSettings.getToken(this) != null) {
            Intent intent = new Intent(this, EventActivity.class);
            startActivity(intent);
            finish();
        } else {

            progressDialog = ProgressDialog.show(this, "Loading", "Please wait...", true);
            progressDialog.setCancelable(false);
            myWebView = findViewById(R.id.webview);

            CookieManager.getInstance().setAcceptThirdPartyCookies(myWebView, true);

            String parentDirectoryPath = this.getFilesDir().getPath();
            // Builds a path next to the files directory by cutting the path at its last "/" and
            // appending the subfolder. For example, "/x/app/files" becomes "/x/app/databases". It
            // is applied only below KitKat.
            String databasePath = parentDirectoryPath.substring(0, parentDirectoryPath.lastIndexOf("/")) + DATABASES_SUB_FOLDER;

            final WebSettings settings = myWebView.getSettings();
            settings.setAllowFileAccess(false);
            settings.setBuiltInZoomControls(false);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // Render priority and the database path apply only on old API levels. From Lollipop,
            // compatibility mode lets some insecure resources load inside secure pages.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            }
            settings.setDatabaseEnabled(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                settings.setDatabasePath(databasePath);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }


            myWebView.loadUrl("https://boxoffice.ticketdesk.example/ticketing/login?from_presenter_app=true&app_token=YOUR_APP_TOKEN");

            myWebView.getSettings().setJavaScriptEnabled(true);
            // Every request sends this fixed mobile browser user agent.
            myWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 8.0; Pixel 2 Build/OPD3.170816.012) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/93.0.4577.82 Mobile Safari/537.36");
            myWebView.getSettings().setLoadWithOverviewMode(true);

            MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface(this);

            // Exposes the interface to page script under the name the injected onPageFinished
            // script calls; this activity becomes its token listener.
            myWebView.addJavascriptInterface(myJavaScriptInterface, "HtmlViewer");
            myJavaScriptInterface.setAppTokenListener(this);
            myWebView.setWebViewClient(new WebViewClient() {

                // Calling super hands the URL to the String overload below, which loads web URLs
                // into this same view and turns mailto into a send intent. Allowed hosts and paths
                // take that route. Any other URL starts ACTION_VIEW, ignores a missing handler,
                // and returns true so the WebView does not load it.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    progressDialog.show();
                    Log.e(TAG, "shouldOverrideUrlLoading: full url " + request.getUrl().toString());
                    Log.e(TAG, "shouldOverrideUrlLoading: " + request.getUrl().getHost() + request.getUrl().getEncodedPath() + request.getUrl().getEncodedQuery());

                    if ("mailto:support@ticketdesk.example".equals(request.getUrl().toString())) {
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    // Login and SSO pages stay inside the WebView, everything else opens externally
                    String host = request.getUrl().getHost();
                    boolean signInHost = "boxoffice.ticketdesk.example".equals(host) || "staging.ticketdesk.example".equals(host);
                    // Host and encoded path are joined with no separator before comparing, so host
                    // "h" with path "/user/logout" gives "h/user/logout". The query rule needs the
                    // whole encoded query to equal that single parameter, so any extra parameter
                    // fails the match.
                    if ("accounts.google.com".equals(request.getUrl().getHost())
                            || (signInHost && request.getUrl().getEncodedPath().contains("/user/venue_selection_view"))
                            || "staging.ticketdesk.example/oauth2/google_sso_login".equals(request.getUrl().getHost() + request.getUrl().getEncodedPath())
                            || "staging.ticketdesk.example/user/logout".equals(request.getUrl().getHost() + request.getUrl().getEncodedPath())
                            || "accounts.youtube.com/accounts/SetSID".equals(request.getUrl().getHost() + request.getUrl().getEncodedPath())
                            || "accounts.google.co.in/accounts/SetSID".equals(request.getUrl().getHost() + request.getUrl().getEncodedPath())
                            || (signInHost && "from_presenter_app=true".equals(request.getUrl().getEncodedQuery()))
                            || "staging.ticketdesk.example/oauth2/authenticate/google".equals(request.getUrl().getHost() + request.getUrl().getEncodedPath())) {
                        Log.e(TAG, "shouldOverrideUrlLoading: google sso");
                        return super.shouldOverrideUrlLoading(view, request);
                    } else {
                            Log.e(TAG, "shouldOverrideUrlLoading: else part called");
                            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ignored) {
                            }
                            return true;
                    }
                }


                // The default handling cancels the load on a certificate error.
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    // Hides the whole WebView when this exact resource URL loads; nothing here
                    // shows it again.
                    if ("https://staging.ticketdesk.example/user/venue_selection".equals(url)) {
                        myWebView.setVisibility(View.GONE);
                    }
                    Log.e(TAG, "onLoadResource: " + url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                // After every finished page, the injected script sends "<html>" + the document's
                // inner HTML + "</html>" to HtmlViewer.showHTML. Pages whose text is not JSON just
                // fail to parse there.
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressDialog.hide();
                    myWebView.loadUrl("javascript:HtmlViewer.showHTML" +
                            "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                }

                // tel maps to a dial intent, sms and mailto to SENDTO, and one messaging scheme to
                // SENDTO pinned to that app's package. A URI with no scheme, or any other scheme,
                // is loaded into the same view. Both paths return true, so this code always
                // replaces the WebView's own navigation.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);

                    Intent intent = null;
                    String scheme = uri.getScheme();

                    if (scheme == null) {
                        intent = null;
                    } else if (scheme.equals("tel")) {
                        intent = new Intent(Intent.ACTION_DIAL, uri);
                    } else if (scheme.equals("sms")) {
                        intent = new Intent(Intent.ACTION_SENDTO, uri);
                    } else if (scheme.equals("mailto")) {
                        intent = new Intent(Intent.ACTION_SENDTO, uri);
                    } else if (scheme.equals("whatsapp")) {
                        intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.setPackage("com.whatsapp");
                    }

                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                        return true;
                    } else {
                        view.loadUrl(url);
                        return true;
                    }
                }
            });
        }
    }

    /**
     * MyJavaScriptInterface calls this after saving a token. The saved token is read again before
     * EventActivity starts on a cleared task.
     */
    @Override
    public void appTokenSubmitted() {
        if (AppSettings.getToken(this) != null) {

            Intent intent = new Intent(this, EventActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Uses dismiss() rather than hide(), so the dialog is removed whenever the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        progressDialog.dismiss();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    /**
     * Does the same as the inner client's onPageFinished: hides the dialog and injects the HTML
     * dump.
     */
    @Override
    public void onPageFinished(String url) {
        progressDialog.hide();
        myWebView.loadUrl("javascript:HtmlViewer.showHTML" +
                "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    /**
     * Appended to the parent of the files directory to build the database path in onCreate.
     */
    protected static final String DATABASES_SUB_FOLDER = "/databases";

    /**
     * Uses the inner client's allow-list without the two SetSID entries and without the mailto
     * check. It returns false, so the WebView loads allowed pages itself instead of going through
     * a String overload.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        progressDialog.show();
        Log.e(TAG, "shouldOverrideUrlLoading: " + request.getUrl());
        Log.e(TAG, "shouldOverrideUrlLoading: " + request.getUrl().getHost() + request.getUrl().getEncodedPath() + request.getUrl().getEncodedQuery());

        String host = request.getUrl().getHost();
        boolean signInHost = "boxoffice.ticketdesk.example".equals(host) || "staging.ticketdesk.example".equals(host);
        if ("accounts.google.com".equals(request.getUrl().getHost())
                || (signInHost && request.getUrl().getEncodedPath().contains("/user/venue_selection_view"))
                || "staging.ticketdesk.example/oauth2/google_sso_login".equals(request.getUrl().getHost() + request.getUrl().getEncodedPath())
                || "staging.ticketdesk.example/user/logout".equals(request.getUrl().getHost() + request.getUrl().getEncodedPath())
                || (signInHost && "from_presenter_app=true".equals(request.getUrl().getEncodedQuery()))
                || "staging.ticketdesk.example/oauth2/authenticate/google".equals(request.getUrl().getHost() + request.getUrl().getEncodedPath())) {
            Log.e(TAG, "shouldOverrideUrlLoading: google sso");
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
        return true;
    }

    /**
     * The same exact-URL check as the inner client, without calling super.
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        if ("https://staging.ticketdesk.example/user/venue_selection".equals(url)) {
            myWebView.setVisibility(View.GONE);
        }
        Log.e(TAG, "onLoadResource: " + url);
    }

}
