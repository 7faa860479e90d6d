/*
 * Volley success callback that discards the response body; its service field is never read.
 */
package com.dalrofen.playment;

class TextResponseListener implements com.android.volley.Response.Listener<String> {
    final GcmIntentService service;

    TextResponseListener(GcmIntentService service) {
        this.service = service;
    }

    @Override
    public void onResponse(String response) {
        // the response is ignored
    }
}
