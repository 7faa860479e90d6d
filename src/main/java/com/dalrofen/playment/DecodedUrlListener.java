/*
 * Volley listener that URL-decodes a non-empty response as UTF-8 and shows the resulting text
 * through the activity's message display.
 */
package com.dalrofen.playment;

import com.android.volley.Response.Listener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class DecodedUrlListener implements Listener<String> {

    final MainActivity activity;

    DecodedUrlListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onResponse(String response) {
        handleDecodedUrl(response);
    }

    public void handleDecodedUrl(String response) {
        // An empty response shows nothing; utf-8 is a charset every Java runtime supports, so the
        // catch is not expected to run.
        if (!response.equals("")) {
            try {
                String url = URLDecoder.decode(response, "utf-8");
                activity.showMessage(url, false);
            } catch (UnsupportedEncodingException e) {
                ;
            }
        }
    }
}
