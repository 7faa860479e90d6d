package com.dalrofen.playment;

class SetUrlRunnable implements Runnable {

    final LoadUrlRunnable task;
    private final String url, postData, tag;

    SetUrlRunnable(LoadUrlRunnable task, String url, String postData, String tag) {
        this.task = task;
        this.url = url;
        this.postData = postData;
        this.tag = tag;
    }

    @Override
    public void run() {
        // targetUrl is set before the POST is queued, so it is in place when that load finishes.
        task.activity.webView.targetUrl = url;
        task.activity.webView.hiddenWebView.post(new PostUrlRunnable(this, postData, tag));
    }
}
