/*
 * Handles the popup's close button by running self.close() in the popup web view.
 */
package com.dalrofen.playment;

import android.os.Build;
import android.view.View;

class CloseWindowClickListener implements View.OnClickListener {
    final DalrofenWebChromeClient chromeClient;

    CloseWindowClickListener(DalrofenWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    public void onClick(View view) {
        // evaluateJavascript needs KitKat, so older versions load a javascript: URL instead. Newer
        // versions post the call to the UI thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            chromeClient.webView.popupWebView.loadUrl("javascript:self.close();");
        } else {
            chromeClient.webView.activity.runOnUiThread(new CloseWindowTask(this));
        }
    }
}
