/*
 * Volley listener that hands each downloaded bitmap to the main activity, which stores it as the
 * splash image.
 */
package com.dalrofen.playment;

import android.graphics.Bitmap;

import com.android.volley.Response.Listener;

class BitmapResponseListener implements Listener<Bitmap> {

    final MainActivity activity;

    BitmapResponseListener(MainActivity context) {
        this.activity = context;
    }

    public void handleBitmap(Bitmap response) {
        activity.saveSplashImage(response);
    }

    @Override
    public void onResponse(Bitmap response) {
        handleBitmap(response);
    }
}
