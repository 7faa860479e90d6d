/*
 * Volley failure callback for the picture request. It still posts the push, passing null so that
 * showNotification picks the coloured or plain text style instead.
 */
package com.dalrofen.playment;

import android.content.Context;
import android.content.Intent;

class NotificationErrorListener implements com.android.volley.Response.ErrorListener {
    final GcmIntentService service;
    private final Context context;
    private final Intent intent;

    NotificationErrorListener(GcmIntentService service, Context context, Intent intent) {
        this.service = service;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        // the image could not be loaded, so show the notification without it
        AppUtils.showNotification(context, intent, null);
    }
}
