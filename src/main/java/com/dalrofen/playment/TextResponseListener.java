package com.dalrofen.playment;

class TextResponseListener implements com.android.volley.y<String> {
    final GcmIntentService service;

    TextResponseListener(GcmIntentService service) {
        this.service = service;
    }

    @Override
    public void a(String response) {
        // the response is ignored
    }
}
