/*
 * Negative-button handler for a JavaScript confirm dialog. It cancels the pending result, so the
 * page's confirm() returns false, then dismisses the notice dialog.
 */
package com.dalrofen.playment;

import android.view.View;
import android.webkit.JsResult;

class ConfirmDialogCancelListener implements View.OnClickListener {
    final DalrofenWebChromeClient chromeClient;

    private final JsResult result;

    ConfirmDialogCancelListener(DalrofenWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    public void onClick(View view) {
        result.cancel();
        chromeClient.webView.noticeDialog.dismiss();
    }
}
