package com.dalrofen.playment;

/**
 * First step of a chain. It queues the work on webView's thread before touching any state.
 */
class LoadUrlRunnable implements Runnable {

    final MainActivity activity;
    private final String url, postData, tag;

    LoadUrlRunnable(MainActivity context, String url, String postData, String tag) {
        this.activity = context;
        this.url = url;
        this.postData = postData;
        this.tag = tag;
    }

    @Override
    public void run() {
        activity.webView.post(new SetUrlRunnable(this, url, postData, tag));
    }
}
