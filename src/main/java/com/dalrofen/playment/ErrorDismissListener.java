/*
 * On a failed Volley request, closes the web view's progress dialog if it is open. Nothing else
 * reacts to the error, and no message appears.
 */
package com.dalrofen.playment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorDismissListener implements Response.ErrorListener {

    final DalrofenWebView webView;

    ErrorDismissListener(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (webView.progressDialog.isShowing()) {
            webView.progressDialog.dismiss();
        }
    }
}
