package com.dalrofen.playment;

class EmptyErrorListener implements com.android.volley.x {
    final GcmIntentService service;

    EmptyErrorListener(GcmIntentService service) {
        this.service = service;
    }

    @Override
    public void a(com.android.volley.ad error) {
        // errors are ignored
    }
}
