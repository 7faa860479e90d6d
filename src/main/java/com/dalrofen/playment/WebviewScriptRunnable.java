/*
 * Carries one script string to WebviewActivity's web view; each run evaluates it there and passes
 * no callback, so nothing waits for or reads a result.
 */
package com.dalrofen.playment;

class WebviewScriptRunnable implements Runnable {

    final WebviewActivity activity;
    private final String script;

    WebviewScriptRunnable(WebviewActivity activity, String script) {
        this.activity = activity;
        this.script = script;

    }

    @Override
    public void run() {
        // Wrapped as a Runnable so this call can be run on the UI thread.
        activity.webView.evaluateJavascript(script, null);
    }
}
