/*
 * No button of the SSL prompt: cancels the pending SSL error so the load stops, then dismisses the
 * dialog held in the client's webView.loginDialog.
 */
package com.dalrofen.playment;

import android.view.View;
import android.webkit.SslErrorHandler;

class SslCancelClickListener implements View.OnClickListener {
    final DalrofenWebViewClient client;
    private final SslErrorHandler handler;

    SslCancelClickListener( final DalrofenWebViewClient client, SslErrorHandler handler ) {
        super();
        this.client = client;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.cancel();
        client.webView.loginDialog.dismiss();
    }
}
