/*
 * Volley error callback for message requests; it keeps the activity reference but does nothing
 * when the request fails.
 */
package com.dalrofen.playment;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class MessageErrorListener implements ErrorListener {

    final MainActivity activity;

    MessageErrorListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // 오류 응답은 무시합니다.
    }
}
