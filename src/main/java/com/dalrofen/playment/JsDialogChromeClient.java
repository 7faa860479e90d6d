/*
 * Answers page JavaScript dialogs without showing anything. An alert is confirmed at once and a
 * confirm is cancelled, so confirm() returns false to the page. Returning true tells the WebView
 * that the dialog was handled.
 */
package com.dalrofen.playment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class JsDialogChromeClient extends WebChromeClient {
    final DalrofenWebView webView;

    JsDialogChromeClient(final DalrofenWebView webView ) {
        super();
        this.webView = webView;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             android.webkit.JsResult result) {

        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
        result.cancel();
        return true;
    }
}
