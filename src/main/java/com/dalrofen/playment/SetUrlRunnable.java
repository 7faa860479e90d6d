/*
 * Middle step of the load chain: on the main web view's thread it sets the target URL, then queues
 * the form post on the hidden web view.
 */
package com.dalrofen.playment;

class SetUrlRunnable implements Runnable {

    final LoadUrlRunnable task;
    private final String targetUrl, postUrl, postData;

    SetUrlRunnable(LoadUrlRunnable task, String targetUrl, String postUrl, String postData) {
        this.task = task;
        this.targetUrl = targetUrl;
        this.postUrl = postUrl;
        this.postData = postData;
    }

    @Override
    public void run() {
        // targetUrl is set before the post is queued, so it is already in place when that post's
        // page finishes loading.
        task.activity.webView.targetUrl = targetUrl;
        task.activity.webView.hiddenWebView.post(new PostUrlRunnable(this, postUrl, postData));
    }
}
