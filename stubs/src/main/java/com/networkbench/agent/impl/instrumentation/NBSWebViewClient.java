/*
 * Stand-in for the Tingyun monitoring agent's WebViewClient (the agent is not served by any
 * registry); it adds nothing to the plain WebViewClient.
 */
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
