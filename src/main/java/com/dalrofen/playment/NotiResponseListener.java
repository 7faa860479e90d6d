/*
 * Volley success listener that casts the response to String and passes it to onStringResponse,
 * whose body is empty, so the response is discarded.
 */
package com.dalrofen.playment;

import com.android.volley.Response;

class NotiResponseListener implements Response.Listener {
    final NotiReceiver receiver;

    /**
     * @brief 생성자
     * @param receiver NotiReceiver 인스턴스
     */
    NotiResponseListener(NotiReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onResponse(Object response) {
        this.onStringResponse((String) response);
    }

    public void onStringResponse(String response) {
    }
}
