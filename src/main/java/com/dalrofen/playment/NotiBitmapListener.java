/*
 * Receives an image downloaded by a Volley request and shows a notification built from the stored
 * context and intent with that bitmap.
 */
package com.dalrofen.playment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.volley.Response;

class NotiBitmapListener implements Response.Listener {
    final NotiReceiver receiver;
    private final Context context;
    private final Intent intent;

    /**
     * @brief 생성자
     * @param receiver NotiReceiver 인스턴스
     * @param context 컨텍스트
     * @param intent 인텐트
     */
    NotiBitmapListener(NotiReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onResponse(Object response) {
        // Volley passes the result as Object; the cast requires that the request producing it
        // returns a Bitmap.
        this.deliverBitmap((Bitmap) response);
    }

    public void deliverBitmap(Bitmap bitmap) {
        AppUtils.showNotification(this.context, this.intent, bitmap);
    }
}
