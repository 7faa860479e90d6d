/*
 * Handles a failed image download by still showing the notification, with null in place of the
 * bitmap, so a network error does not stop the notification from appearing.
 */
package com.dalrofen.playment;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class NotiErrorListener implements Response.ErrorListener {
    final NotiReceiver receiver;
    private final Context context;
    private final Intent intent;

    /**
     * @brief 생성자
     * @param receiver NotiReceiver 인스턴스
     * @param context 컨텍스트
     * @param intent 인텐트
     */
    NotiErrorListener(NotiReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtils.showNotification(context, intent, null);
    }
}
