/*
 * Volley success listener for one fullscreen pager page that hides the image viewer's shared
 * loading dialog and shows the downloaded bitmap in that page's zoomable image view.
 */
package com.dalrofen.playment;

import android.graphics.Bitmap;
import android.view.View;

// 이미지 로딩 callback 리스너
class BitmapLoadListener implements com.android.volley.Response.Listener {

    final FullscreenPagerAdapter adapter;
    private final TouchImageView view;

    BitmapLoadListener(FullscreenPagerAdapter adapter, TouchImageView view) {
        this.adapter = adapter;
        this.view = view;
    }

    public void showBitmap(Bitmap bitmap) {
        // The dialog is static on TouchImageViewActivity and shared by every page, so whichever
        // page loads first dismisses it.
        if(TouchImageViewActivity.progressDialog.isShowing())
            TouchImageViewActivity.progressDialog.dismiss();
        // Set the bitmap into ImageView
        view.setImageBitmap(bitmap);
        // Set the visibility
        view.setVisibility(View.VISIBLE);
        view.setZoom(1f);
    }

    @Override
    public void onResponse(Object response) {
        // Requests built by FullscreenPagerAdapter are ImageRequests, which deliver a Bitmap, so
        // this cast holds for them.
        showBitmap((Bitmap) response);
    }
}
