/*
 * Volley success listener for an image upload started by FileChooser: it hides the upload progress
 * dialog, passes the server's response string to the page's dalrofen_fileChooser_callback function
 * and clears the stored upload URL.
 */
package com.dalrofen.playment;

import android.os.Build;

import org.json.JSONObject;

class FileChooserCallback implements com.android.volley.Response.Listener {

    final FileChooser fileChooser;

    FileChooserCallback(FileChooser fileChooser) {
        this.fileChooser = fileChooser;

    }

    @Override
    public void onResponse(Object response) {
        handleUploadResult((String) response);
    }

    // 파일 업로드 성공 시 callback 함수
    public void handleUploadResult(String result) {
        if(fileChooser.progressDialog.isShowing())
            fileChooser.progressDialog.dismiss();

        // WebView gained evaluateJavascript in API 19, so older devices run the call as a
        // javascript: URL and newer ones post a runnable to the UI thread.
        if (Build.VERSION.SDK_INT < 19) {
            // 응답 문자열을 Javascript 문자열 리터럴로 이스케이프
            fileChooser.webView.loadUrl("javascript:dalrofen_fileChooser_callback(" + JSONObject.quote(result) + ");");
        } else {
            FileChooser.activity.runOnUiThread(new JavascriptCallbackRunnable(this, result));
        }
        fileChooser.clearUploadUrl();
    }
}
