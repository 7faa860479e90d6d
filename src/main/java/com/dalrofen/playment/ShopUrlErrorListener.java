/*
 * Error side of a MainActivity Volley request; when the request fails, MainActivity carries on as
 * if nothing had been sent.
 */
package com.dalrofen.playment;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

/**
 * Login request failures cause no toast, no retry and no state change.
 */
class ShopUrlErrorListener implements ErrorListener {

    final MainActivity activity;

    ShopUrlErrorListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // 오류 응답은 무시합니다.
    }
}
