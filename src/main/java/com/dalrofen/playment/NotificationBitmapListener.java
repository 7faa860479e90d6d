/*
 * Volley success callback for a push's picture: it shows the notification with the loaded bitmap
 * as its big picture, using the context and payload intent captured at construction.
 */
package com.dalrofen.playment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

class NotificationBitmapListener implements com.android.volley.Response.Listener<Bitmap> {
    final GcmIntentService service;
    private final Context context;
    private final Intent intent;

    NotificationBitmapListener(GcmIntentService service, Context context, Intent intent) {
        this.service = service;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onResponse(Bitmap resultBitmap) {
        AppUtils.showNotification(context, intent, resultBitmap);
    }
}
