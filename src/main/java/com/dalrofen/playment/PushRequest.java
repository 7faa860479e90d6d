/*
 * Volley string request that reports a received push to app_url. It sends the fixed app id, the
 * user's uid, app_op rvc, the platform, the current app version, the language, and the message
 * type and index as form fields. Volley encodes getParams into the body only for methods that
 * carry one, such as POST.
 */
package com.dalrofen.playment;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class PushRequest extends com.android.volley.toolbox.StringRequest {
    final GcmIntentService service;
    private final String appUid;
    private final Context context;
    private final String lang;
    private final String msgIdx;
    private final String msgType;

    PushRequest(GcmIntentService service,
                       int method,
                       String app_url,
                       com.android.volley.Response.Listener listener,
                       com.android.volley.Response.ErrorListener errorListener,
                       String app_uid,
                       Context context,
                       String lang,
                       String msg_type,
                       String msg_idx) {
        super(method, app_url, listener, errorListener);
        this.service = service;
        this.appUid = app_uid;
        this.context = context;
        this.lang = lang;
        this.msgType = msg_type;
        this.msgIdx = msg_idx;
    }

    @Override
    public Map getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // The form content type matches how Volley encodes getParams into the request body.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    protected Map getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("app_op", "rvc");
        params.put("app_os", "android");
        // The version is looked up when the body is built at send time, not when the request is
        // constructed.
        params.put("app_ver", AppUtils.getAppVersion(context));
        params.put("app_lang", lang);
        params.put("msg_type", msgType);
        params.put("msg_idx", msgIdx);
        return params;
    }
}
