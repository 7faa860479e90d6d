/*
 * Asks the page in the main web view's popup web view to close itself by running self.close().
 */
package com.dalrofen.playment;

class CloseWebViewRunnable implements Runnable {

    final MainActivity activity;

    CloseWebViewRunnable(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void run() {
        activity.webView.popupWebView.evaluateJavascript("self.close()", null);
    }
}
