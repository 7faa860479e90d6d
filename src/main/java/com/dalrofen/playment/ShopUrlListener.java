/*
 * Volley listener that passes the whole response string to the activity to apply as server
 * configuration, without checking for an empty body.
 */
package com.dalrofen.playment;

import com.android.volley.Response.Listener;

class ShopUrlListener implements Listener<String> {

    final MainActivity activity;

    ShopUrlListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

    public void handleResponse(String response) {
        activity.applyServerConfig(response);
    }
}
