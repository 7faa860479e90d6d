package com.dalrofen.playment;

/**
 * Runs webView.scriptCode through evaluateJavascript. It is posted to the UI thread because that
 * call requires it.
 */
class FinishScriptRunnable implements Runnable {

    final DalrofenPageClient client;

    FinishScriptRunnable(DalrofenPageClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.webView.evaluateJavascript(client.webView.scriptCode, null);
    }
}
