/*
 * Displays the page from the "URL" intent extra in a WebView with JavaScript, wide viewport and
 * zoom enabled, plus a back button that finishes. Links followed inside the page swap the WebView
 * for a progress bar until onPageFinished swaps them back.
 */
package com.valnonix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class Siguenos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        Intent i = getIntent();
        String url = i.getStringExtra("URL");

        ImageView btnBack = findViewById(R.id.imgBack);
        final ProgressBar pbProgress = findViewById(R.id.pbProgress);
        final WebView webView = findViewById(R.id.webView);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // A 1 percent initial scale, together with the wide viewport, starts the page zoomed out.
        webView.setInitialScale(1);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself; loadUrl below does not
                // pass through here, so the first load keeps the layout's visibility.
                pbProgress.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbProgress.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        webView.loadUrl(url);
    }
}
