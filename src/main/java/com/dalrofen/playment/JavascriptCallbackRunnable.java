/*
 * Runnable posted to the UI thread that calls the page's dalrofen_fileChooser_callback with the
 * upload response as its only argument.
 */
package com.dalrofen.playment;

import org.json.JSONObject;

class JavascriptCallbackRunnable implements Runnable {

    final FileChooserCallback callback;
    private final String result;

    JavascriptCallbackRunnable(FileChooserCallback callback, String result) {
        this.callback = callback;
        this.result = result;

    }

    @Override
    public void run() {
        // 응답 문자열을 Javascript 문자열 리터럴로 이스케이프
        callback.fileChooser.webView.evaluateJavascript("dalrofen_fileChooser_callback(" + JSONObject.quote(result) + ")", null);
    }
}
