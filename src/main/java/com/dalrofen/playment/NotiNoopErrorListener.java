/*
 * Volley error listener whose onErrorResponse does nothing, so a failed request produces no retry,
 * message or notification from here.
 */
package com.dalrofen.playment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class NotiNoopErrorListener implements Response.ErrorListener {
    final NotiReceiver receiver;

    /**
     * @brief 생성자
     * @param receiver NotiReceiver 인스턴스
     */
    NotiNoopErrorListener(NotiReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
