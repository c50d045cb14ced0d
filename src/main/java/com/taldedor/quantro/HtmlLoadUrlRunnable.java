/*
 * Deferred task that logs the target URL under the viewer's tag and then loads it into the given
 * WebView when run.
 */
package com.taldedor.quantro;

import android.util.Log;
import android.webkit.WebView;

/**
 * This Runnable tells the WebView to load a given URL.
 */

class HtmlLoadUrlRunnable implements Runnable {

    final HtmlViewerActivity activity;
    WebView webView;
    /**
     * The URL goes to loadUrl exactly as given, with no checks.
     */
    String url;

    public HtmlLoadUrlRunnable(HtmlViewerActivity activity, WebView webView, String url) {
        this.activity = activity;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        Log.d ("HtmlViewerActivity", "LoadURLRunnable: " + url);
        webView.loadUrl(url);
    }
}
