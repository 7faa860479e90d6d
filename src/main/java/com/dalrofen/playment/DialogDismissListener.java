/*
 * Click handler that only dismisses the web view's push dialog, storing nothing about the user's
 * push choice.
 */
package com.dalrofen.playment;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final DalrofenWebView webView;

    DialogDismissListener(DalrofenWebView webView) {
        this.webView = webView;

    }

    @Override
    public void onClick(View v) {
        webView.pushDialog.dismiss();
    }
}
