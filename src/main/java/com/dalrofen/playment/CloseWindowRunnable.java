/*
 * Runnable that runs self.close() in the activity's popup web view, asking the popup page to close
 * its own window.
 */
package com.dalrofen.playment;

class CloseWindowRunnable implements Runnable {

    final WebviewActivity activity;

    CloseWindowRunnable(WebviewActivity activity) {
        this.activity = activity;

    }

    @Override
    public void run() {
        activity.webView.popupWebView.evaluateJavascript("self.close()", null);
    }
}
