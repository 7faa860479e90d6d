/*
 * Click handler that marks the web view's popup as closed and then dismisses its loginDialog,
 * without reloading anything.
 */
package com.dalrofen.playment;

import android.view.View;

class DismissBannerClickListener implements View.OnClickListener {

    final DalrofenWebView webView;

    DismissBannerClickListener(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        webView.popupOpen = false;
        webView.loginDialog.dismiss();
    }
}
