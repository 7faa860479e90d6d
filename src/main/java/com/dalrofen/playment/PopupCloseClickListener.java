/*
 * Close button for a popup page: when the home URL is the app finish popup, every activity is
 * finished; otherwise only this window closes.
 */
package com.dalrofen.playment;

import android.view.View;

class PopupCloseClickListener implements View.OnClickListener {
    final DalrofenWebView webView;

    PopupCloseClickListener( final DalrofenWebView webView ) {
        super();
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        if( webView.homeUrl.contains( "/API4.5/app_finish_popup.php") ) {
            webView.finishAllActivities();
        }
        else {
            webView.closeWindow();
        }
    }
}
