/*
 * Volley string request that POSTs an image as a form with a type field holding the file extension
 * and a data field holding the Base64 contents or URL supplied by FileChooser.
 */
package com.dalrofen.playment;

import java.util.HashMap;
import java.util.Map;

class FileUploadRequest extends com.android.volley.toolbox.StringRequest {

    final FileChooser fileChooser;
    private final String fileExtension;
    private final String fileData;

    FileUploadRequest(FileChooser fileChooser, int method, String url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener, String fileExtension, String fileData) {
        super(method, url, listener, errorListener);
        this.fileChooser = fileChooser;
        this.fileExtension = fileExtension;
        this.fileData = fileData;

    }

    // Content-Type 설정
    @Override
    public Map getHeaders() {
        Map<String, String> params = new HashMap();
        // Matches the form encoding Volley uses for the body built from getParams.
        params.put("Content-Type", "application/x-www-form-urlencoded");
        return params;
    }

    // 업로드할 이미지 정보 설정
    @Override
    protected Map getParams() {
        Map params = new HashMap();
        params.put("type", fileExtension);
        // For example a picked JPEG photo gives type jpg, since FileChooser maps jpeg to jpg, and
        // data set to its whole Base64 string.
        params.put("data", fileData);
        return params;
    }
}
