/*
 * Sends an auth string with a fixed auth_mode of encrypt as form parameters, and sets the
 * User-Agent header from the value given at construction.
 */
package com.dalrofen.playment;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class AuthStringRequest extends StringRequest{

    final MainActivity activity;
    private final String authString, userAgent;

    AuthStringRequest(MainActivity context, int method, String url, Listener<String> handler, ErrorListener errorHandler, String authString, String userAgent) {
        super(method, url, handler, errorHandler);
        this.activity = context;
        this.authString = authString;
        this.userAgent = userAgent;
    }

    @Override
    public Map<String,String> getHeaders() {
        Map<String,String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/x-www-form-urlencoded");
        // userAgent is sent as given, and unlike the launch and reward requests, no Cookie header
        // is added.
        params.put("User-Agent", userAgent);
        return params;
    }

    @Override
    protected Map<String,String> getParams(){
        Map<String,String> params = new HashMap<String,String>();
        params.put("auth_string", authString);
        params.put("auth_mode", "encrypt");
        return params;
    }
}
