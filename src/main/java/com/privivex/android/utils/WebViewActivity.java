/*
 * Shows a single web page whose address arrives in the "URI" intent extra, with a toolbar whose
 * navigation button acts as back. A missing extra leaves the link as "", which is still passed to
 * loadUrl.
 */
package com.privivex.android.utils;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privivex.android.R;

public class WebViewActivity extends AppCompatActivity {
    String link = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Bundle extras = getIntent().getExtras();
        // Both the extras bundle and the string are checked, so a missing extra keeps the empty
        // default.
        if (extras != null && extras.getString("URI") != null) {
            link = extras.getString("URI");
        }

        final WebView webview = findViewById(R.id.webView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The navigation icon calls onBackPressed, so it closes this screen the same way the
        // system back button does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webview.loadUrl(link);
    }
}
