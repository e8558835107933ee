package com.privivex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.privivex.android.UI.EventActivity;
import com.privivex.android.UI.LoginActivity;
import com.privivex.android.UI.LoginGoogleActivity;
import com.privivex.android.UI.MyJavaScriptInterface;
import com.privivex.android.Utilities.AppSettings;
import com.privivex.android.utils.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in through the page (custom tab redirect and in-app WebView) and the login screen's parts. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The same response feeds both paths: the redirect sends it Base64-encoded, and the WebView
     * page passes it inside a pre element.
     */
    private static final String JSON = "{\"email_id\":\"door@venue.example\",\"app_token\":\"demo-door-token-0001\"}";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshStart();
    }

    /**
     * Standard Base64 goes into the response query parameter. The BROWSABLE category makes the
     * intent look as a browser would deliver it, so resolveActivity checks the same filter a real
     * redirect reaches.
     */
    private static Intent redirect(String response) {
        String encoded = Base64.getEncoder().encodeToString(response.getBytes(StandardCharsets.UTF_8));
        return new Intent(Intent.ACTION_VIEW, Uri.parse("privivex://login?response=" + encoded))
                .addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /**
     * ACTION_MAIN with CATEGORY_LAUNCHER starts the screen as the launcher would, and setup runs
     * it through resume.
     */
    private static ActivityController<LoginActivity> login() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    // The sign-in button opens the page; its redirect stores token and email and the event list loads with it.
    @Test
    public void pageRedirectSignsInAndEventListLoads() throws Exception {
        ActivityController<LoginActivity> controller = login();
        LoginActivity activity = controller.get();
        activity.findViewById(R.id.email_sign_in_button).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertTrue(tab.getDataString().startsWith("https://boxoffice.ticketdesk.example/ticketing/login"));

        // resolveActivity confirms that the link maps to LoginActivity. newIntent then hands the
        // link to the activity that is already running, as a redirect into an existing instance
        // would.
        Intent link = redirect(JSON);
        assertEquals(LoginActivity.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        controller.newIntent(link);
        assertEquals("demo-door-token-0001", AppSettings.getToken(context));
        assertEquals("door@venue.example", AppSettings.getEmailID(context));
        // The login screen closes itself, and EventActivity, built from the intent it started,
        // must load events with the token the redirect stored.
        assertTrue(activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        EventActivity events = Robolectric.buildActivity(EventActivity.class, next).setup().get();
        ListView list = events.findViewById(R.id.event_list);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    // A redirect whose response is not JSON leaves the user on the sign-in screen without a token.
    @Test
    public void badRedirectStaysOnSignIn() {
        ActivityController<LoginActivity> controller = login();
        // The decoded text is not JSON, so nothing is stored, the activity stays open and nothing
        // is started.
        controller.newIntent(redirect("not json"));
        assertNull(AppSettings.getToken(context));
        assertFalse(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    // The page's JSON handed to LoginGoogleActivity's JavaScript interface stores the token and opens the event list.
    @Test
    public void webViewPageJsonSignsIn() {
        LoginGoogleActivity activity = Robolectric.buildActivity(LoginGoogleActivity.class,
                new Intent(context, LoginGoogleActivity.class)).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/ticketing/login"));
        // HtmlViewer is the name the activity registers its interface under. showHTML is called
        // directly with a page whose pre element holds the JSON.
        MyJavaScriptInterface js = (MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HtmlViewer");
        js.showHTML("<html><head></head><body><pre>" + JSON + "</pre></body></html>");
        assertEquals("demo-door-token-0001", AppSettings.getToken(context));
        assertEquals("door@venue.example", AppSettings.getEmailID(context));
        assertEquals(EventActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // In the WebView only the sign-in site's pages stay; another site's link and a phone link open outside.
    @Test
    public void webViewHandsOutOtherSitesAndPhoneLinks() {
        LoginGoogleActivity activity = Robolectric.buildActivity(LoginGoogleActivity.class,
                new Intent(context, LoginGoogleActivity.class)).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String signIn = "https://boxoffice.ticketdesk.example/user/venue_selection_view";
        // A page on the sign-in site loads in the same WebView and starts no activity. The venue
        // link and the tel link each start an activity whose data is that link.
        client.shouldOverrideUrlLoading(web, request(signIn));
        assertEquals(signIn, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (String link : new String[]{"https://venue.example/events?from_presenter_app=true", "tel:5550100"}) {
            client.shouldOverrideUrlLoading(web, request(link));
            assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    /**
     * The proxy answers every WebResourceRequest method with the parsed Uri, so getUrl returns the
     * link under test. A method with any other return type would fail if it were called.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    // Show/hide password, forgot password (browser, else WebViewActivity) and the feedback mail.
    @Test
    public void loginScreenParts() {
        Activity activity = login().get();
        EditText password = activity.findViewById(R.id.password);
        Button toggle = activity.findViewById(R.id.show_hide_password_button);
        // The first click shows the password and relabels the button Hide. The second click
        // restores the text-password input type, the masking and the label Show. trim lets the
        // label carry padding.
        toggle.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("Hide", toggle.getText().toString().trim());
        toggle.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("Show", toggle.getText().toString().trim());

        activity.findViewById(R.id.give_feedback_sign_in_textview).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The feedback chooser wraps a mail whose text carries the debug block, including the app
        // version.
        assertTrue(text.contains("=====DEBUG INFO=====") && text.contains("App Version :2.6.34"));

        String forgot = "https://boxoffice.ticketdesk.example/ticketing/forgot-password";
        activity.findViewById(R.id.forgot_password_sign_in_textview).performClick();
        assertEquals(forgot, shadowOf(activity).getNextStartedActivity().getDataString());
        // With no activity resolving the browser intent, the second click falls back to
        // WebViewActivity, which must load the same forgot-password page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.forgot_password_sign_in_textview).performClick();
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), fallback.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, fallback).setup().get();
        assertEquals(forgot, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
