/*
 * Runnable that evaluates its script in whichever web view the activity holds at run time,
 * discarding the result.
 */
package com.dalrofen.playment;

class EvaluateScriptRunnable implements Runnable {

    final MainActivity activity;
    private final String script;

    EvaluateScriptRunnable(MainActivity context, String script) {
        this.activity = context;
        this.script = script;
    }

    @Override
    public void run() {
        activity.webView.evaluateJavascript(script, null);
    }
}
