package com.dalrofen.playment;

class Cafe24NumRunnable implements Runnable {

    final MainActivity activity;

    Cafe24NumRunnable(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void run() {
        activity.webView.evaluateJavascript("if(typeof EC_SDE_SHOP_NUM !== 'undefined'){self.location.href='dalrofen://cafe24ECNUM?'+EC_SDE_SHOP_NUM;}", null);
    }
}
