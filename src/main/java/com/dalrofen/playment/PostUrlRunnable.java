/*
 * Last step of the load chain: posts the form bytes to the hidden web view and records the
 * activity's lastActiveTime in whole seconds.
 */
package com.dalrofen.playment;

class PostUrlRunnable implements Runnable {

    final SetUrlRunnable task;
    private final String url, postData;

    PostUrlRunnable(SetUrlRunnable task, String url, String postData) {
        this.task = task;
        this.url = url;
        this.postData = postData;
    }

    @Override
    public void run() {
        // getBytes encodes with the platform's default charset.
        task.task.activity.webView.hiddenWebView.postUrl(url, postData.getBytes());
        task.task.activity.lastActiveTime = System.currentTimeMillis() / 1000;
    }
}
