/*
 * Volley error listener for file uploads that hides the upload progress dialog and shows a long
 * network error toast.
 */
package com.dalrofen.playment;

import android.widget.Toast;

// 파일 업로드 실패 callback
class UploadErrorListener implements com.android.volley.Response.ErrorListener {

    final FileChooser fileChooser;

    UploadErrorListener(FileChooser fileChooser) {
        this.fileChooser = fileChooser;

    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
        // FileChooser also calls this directly with null when the file cannot be read, and the
        // error value is not used.
        if(fileChooser.progressDialog.isShowing())
            fileChooser.progressDialog.dismiss();
        Toast.makeText(FileChooser.activity, FileChooser.activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }
}
