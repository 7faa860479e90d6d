/*
 * Works like the close button, but first records a "not today" choice: setNotTodayRp for the
 * finish popup and setNotToday for any other popup.
 */
package com.dalrofen.playment;

import android.view.View;

class PopupFinishClickListener implements View.OnClickListener {
    final DalrofenWebView webView;

    PopupFinishClickListener( final DalrofenWebView webView ) {
        super();
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        if(webView.homeUrl.contains("/API4.5/app_finish_popup.php")) {
            webView.setNotTodayRp();
            webView.finishAllActivities();
        }
        else {
            webView.setNotToday();
            webView.closeWindow();
        }
    }
}
