/*
 * Click handler for the login dialog's cancel control that clears the web view's popupOpen flag
 * and dismisses the dialog.
 */
package com.dalrofen.playment;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final DalrofenWebView webView;

    CancelClickListener(DalrofenWebView webView) {
        this.webView = webView;

    }

    @Override
    public void onClick(View v) {
        webView.popupOpen = false;
        webView.loginDialog.dismiss();
    }
}
