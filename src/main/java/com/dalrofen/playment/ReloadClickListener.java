/*
 * Click handler for the login dialog that asks the web view to run shopLogin with reload and then
 * dismisses the dialog.
 */
package com.dalrofen.playment;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final DalrofenWebView webView;

    ReloadClickListener(DalrofenWebView webView) {
        this.webView = webView;

    }

    @Override
    public void onClick(View v) {
        webView.shopLogin("reload");
        webView.loginDialog.dismiss();
    }
}
