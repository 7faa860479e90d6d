/*
 * Runnable that evaluates a fixed script in the web view it was given, discarding the result
 * because no callback is passed.
 */
package com.dalrofen.playment;

/**
 * Same as EvaluateScriptRunnable, but it targets a DalrofenWebView.
 */
class EvaluateJsRunnable implements Runnable {

    final DalrofenWebView view;
    private final String script;

    EvaluateJsRunnable(DalrofenWebView webView, String script) {
        this.view = webView;
        this.script = script;
    }

    @Override
    public void run() {
        view.evaluateJavascript(script, null);
    }
}
