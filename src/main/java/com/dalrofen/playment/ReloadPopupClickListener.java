/*
 * Click handler that first runs the web view's shopLogin with "reload", then closes loginDialog.
 */
package com.dalrofen.playment;

import android.view.View;

class ReloadPopupClickListener implements View.OnClickListener {

    final DalrofenWebView webView;

    ReloadPopupClickListener(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        webView.shopLogin("reload");
        webView.loginDialog.dismiss();
    }
}
