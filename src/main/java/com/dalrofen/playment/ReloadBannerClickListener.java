/*
 * Click handler that calls shopLogin("reload") on the web view and then dismisses loginDialog, in
 * that order.
 */
package com.dalrofen.playment;

import android.view.View;

class ReloadBannerClickListener implements View.OnClickListener {

    final DalrofenWebView webView;

    ReloadBannerClickListener(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        webView.shopLogin("reload");
        webView.loginDialog.dismiss();
    }
}
