/*
 * Volley error listener that discards every error, for requests whose failure needs no handling.
 */
package com.dalrofen.playment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorIgnoreListener implements Response.ErrorListener {
    final DalrofenWebView webView;

    ErrorIgnoreListener( final DalrofenWebView webView ) {
        super();
        this.webView = webView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {}
}
