/*
 * Stand-in for the Tingyun monitoring agent's WebView wrappers (the agent is not served by any
 * registry); each passes straight through to the WebView call it wraps.
 */
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NBSWebLoadInstrument {

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public static void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }
}
