/*
 * Runnable posted to the UI thread that runs self.close() in the popup web view through
 * evaluateJavascript, passing no result callback.
 */
package com.dalrofen.playment;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
class CloseWindowTask implements Runnable {
    final CloseWindowClickListener clickListener;

    CloseWindowTask(CloseWindowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void run() {
        clickListener.chromeClient.webView.popupWebView.evaluateJavascript("self.close();", null);
    }
}
