/*
 * Wraps webView.adjustWindowSize in a Runnable, so a resize can be posted to a handler or thread
 * and run later.
 */
package com.dalrofen.playment;

class AdjustWindowSizeRunnable implements Runnable {
    final DalrofenWebView webView;

    AdjustWindowSizeRunnable( final DalrofenWebView webView ) {
        super();
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.adjustWindowSize();
    }
}
