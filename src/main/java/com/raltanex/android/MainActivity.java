/*
 * Shows one full-screen WebView and points it at the "url" string extra of whichever intent starts
 * the activity or reaches it later.
 */
package com.raltanex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/** The launcher screen: a WebView loading each intent's "url" extra. */
public class MainActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is set here, before the launch intent is handled, because onNewIntent
        // dereferences it.
        setContentView(webView = new WebView(this));
        // The launch intent goes through the same handler as later intents, so there is a single
        // place that loads urls.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        // An intent without the extra leaves the current page as it is.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
