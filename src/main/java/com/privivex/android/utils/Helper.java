/*
 * Opens a URI with an ACTION_VIEW intent and falls back to an in-app web view when no installed
 * activity can handle it. The ActivityNotFoundException is recorded to Crashlytics first. The two
 * methods differ in fallback: one starts WebViewActivity and the other swaps in a web view layout
 * on the calling activity itself.
 */
package com.privivex.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privivex.android.R;

public class Helper {

    public static void openViewAction(Activity context, Uri uriPath) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uriPath));
        } catch (ActivityNotFoundException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            // The "URI" extra key must match the one WebViewActivity reads, or it loads an empty
            // link.
            Intent i = new Intent(context, WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("URI", uriPath.toString());
            i.putExtras(bundle);
            context.startActivity(i);
        }
    }

    public static void openViewSingleTopAction(Activity context, Uri uriPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uriPath);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity at the
            // top instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            // The caller's own screen is replaced, and R.layout.webview must contain R.id.webView
            // or findViewById returns null.
            context.setContentView(R.layout.webview);
            WebView webview = context.findViewById(R.id.webView);
            webview.loadUrl(uriPath.toString());
        }
    }

}
