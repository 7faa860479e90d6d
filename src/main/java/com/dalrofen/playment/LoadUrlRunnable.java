/*
 * First step of a load chain: posts a SetUrlRunnable to the main web view, which records the
 * target URL and then posts the form to the hidden web view.
 */
package com.dalrofen.playment;

class LoadUrlRunnable implements Runnable {

    final MainActivity activity;
    private final String targetUrl, postUrl, postData;

    LoadUrlRunnable(MainActivity context, String targetUrl, String postUrl, String postData) {
        this.activity = context;
        this.targetUrl = targetUrl;
        this.postUrl = postUrl;
        this.postData = postData;
    }

    @Override
    public void run() {
        activity.webView.post(new SetUrlRunnable(this, targetUrl, postUrl, postData));
    }
}
