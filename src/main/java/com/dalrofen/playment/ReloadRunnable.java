package com.dalrofen.playment;

class ReloadRunnable implements Runnable {
    final DalrofenWebView webView;

    ReloadRunnable( final DalrofenWebView webView ) {
        super();
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.adjustWindowSize();
    }
}
