/*
 * Yes button of the SSL prompt: tells the handler to proceed with the load despite the certificate
 * error, then dismisses the dialog held in webView.loginDialog.
 */
package com.dalrofen.playment;

import android.view.View;
import android.webkit.SslErrorHandler;

class SslProceedClickListener implements View.OnClickListener {
    final DalrofenWebViewClient client;
    private final SslErrorHandler handler;

    SslProceedClickListener( final DalrofenWebViewClient client, SslErrorHandler handler ) {
        super();
        this.client = client;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.proceed();
        client.webView.loginDialog.dismiss();
    }
}
