/*
 * In-memory bitmap cache keyed by URL for Volley's ImageLoader, sized in bytes rather than by
 * entry count.
 */
package com.dalrofen.playment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader.ImageCache;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache{

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Example: a 1080 x 1920 screen gives 1080*1920*4 = 8,294,400 bytes per screen, so the method
     * returns 24,883,200.
     */
    public static int getCacheSize(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;
        final int screenBytes = screenWidth * screenHeight * 4;  // 4 bytes per pixel

        return screenBytes * 3;                                  // 3 full screens worth of bytes
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return sizeOfBitmap(key, value);
    }

    protected int sizeOfBitmap(String key, Bitmap value) {
        // Rows times bytes per row makes each entry's size its pixel memory, so maxSize is a byte
        // budget such as the one getCacheSize returns.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

}
