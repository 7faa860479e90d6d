package com.dalrofen.playment;

/**
 * Runs webView2.scriptCode through evaluateJavascript. It is posted to the UI thread because that
 * call requires it.
 */
class FinishScriptRunnable implements Runnable {

    final DalrofenPageClient client;

    FinishScriptRunnable(DalrofenPageClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.webView2.selfView.evaluateJavascript(client.webView2.scriptCode, null);
    }
}
