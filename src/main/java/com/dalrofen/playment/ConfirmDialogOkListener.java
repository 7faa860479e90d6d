/*
 * Positive-button handler for a JavaScript confirm dialog. It confirms the pending result, so the
 * page's confirm() returns true, then dismisses the notice dialog.
 */
package com.dalrofen.playment;

import android.view.View;
import android.webkit.JsResult;

class ConfirmDialogOkListener implements View.OnClickListener {
    final DalrofenWebChromeClient chromeClient;

    private final JsResult result;

    ConfirmDialogOkListener(DalrofenWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    public void onClick(View view) {
        result.confirm();
        chromeClient.webView.noticeDialog.dismiss();
    }
}
