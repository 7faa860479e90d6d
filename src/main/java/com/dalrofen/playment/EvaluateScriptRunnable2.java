package com.dalrofen.playment;

class EvaluateScriptRunnable2 implements Runnable {

    final WebviewActivity activity;
    private final String script;

    EvaluateScriptRunnable2(WebviewActivity activity, String script) {
        this.activity = activity;
        this.script = script;

    }

    @Override
    public void run() {
        // Wrapped as a Runnable so this call can be run on the UI thread.
        activity.webView.evaluateJavascript(script, null);
    }
}
