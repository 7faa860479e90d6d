/*
 * Process-wide holder of one Volley request queue and image loader, created on the first
 * getInstance call and returned for any context passed later. Its HTTP stack uses a TLS socket
 * factory whose trust manager defers to the system defaults, and the fullscreen image pages and
 * file uploads share this one queue.
 */
package com.dalrofen.playment;

import android.content.Context;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Singleton으로 Volley 사용
 */
public class VolleySingleton {
    private static VolleySingleton instance = null;

    private com.android.volley.RequestQueue requestQueue;
    private com.android.volley.toolbox.ImageLoader imageLoader;

    // context를 이용하여 요청 큐와 이미지 로더 생성
    private VolleySingleton(Context context) {
        // HurlStack with a null URL rewriter and this factory sends HTTPS connections through
        // DefaultTrustManager.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context, new com.android.volley.toolbox.HurlStack(null, createSslSocketFactory()));
        imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, new BitmapLruCache(BitmapLruCache.getCacheSize(context)));
    }

    /**
     * synchronized keeps two threads from each creating a queue on the first call; the context of
     * that first call is the one used.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    private SSLSocketFactory createSslSocketFactory() {
        try {
            DefaultTrustManager manager = new DefaultTrustManager(this);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{manager}, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            // A TLS setup failure is rethrown as an unchecked AssertionError, so it propagates out
            // of the constructor and getInstance.
            throw new AssertionError(e);
        }
    }

    public com.android.volley.RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public com.android.volley.toolbox.ImageLoader getImageLoader() {
        return imageLoader;
    }
}
