/*
 * Declares a WebView subclass whose two constructors pass straight through to WebView, plus a
 * nested Listener interface with callbacks for page start, finish and error, download requests,
 * external page requests, URL-load overriding and resource loads.
 */
package com.privivex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * A WebView whose Listener is told of page, download and link events.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every callback is void except shouldOverrideUrlLoading, whose boolean return is the
     * implementer's answer for that request.
     */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);

        boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

        void onLoadResource(WebView view, String url);
    }
}
