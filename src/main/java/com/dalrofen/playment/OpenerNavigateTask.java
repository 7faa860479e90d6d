/*
 * Runnable posted to the UI thread that sends the popup's opener window to the given URL. The URL
 * is escaped so it stays inside the single-quoted string.
 */
package com.dalrofen.playment;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
class OpenerNavigateTask implements Runnable {
    final PopupWebViewClient client;

    private final String url;

    OpenerNavigateTask(PopupWebViewClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public void run() {
        client.chromeClient.webView.popupWebView.evaluateJavascript("opener.location.href='" + PopupWebViewClient.escapeForJs(url) + "';", null);
    }
}
