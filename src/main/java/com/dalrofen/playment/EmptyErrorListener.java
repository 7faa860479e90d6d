/*
 * Volley error callback that does nothing, for requests whose failure needs no handling; its
 * service field is never read.
 */
package com.dalrofen.playment;

class EmptyErrorListener implements com.android.volley.Response.ErrorListener {
    final GcmIntentService service;

    EmptyErrorListener(GcmIntentService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        // errors are ignored
    }
}
