/*
 * Volley string request that sends an app_op of retarget_push as form fields: app id, user id, OS,
 * installed version from AppUtils.getAppVersion, language and the send number.
 */
package com.dalrofen.playment;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class RetargetPushRequest extends StringRequest {
    final NotiReceiver receiver;
    private final Context context;
    private final String appUid;
    private final String lang;
    private final int sendNo;

    RetargetPushRequest(NotiReceiver receiver, int method, String url, Response.Listener responseListener,
                        Response.ErrorListener errorListener, String appUid, Context context, String lang, int sendNo) {
        super(method, url, responseListener, errorListener);
        this.receiver = receiver;
        this.appUid = appUid;
        this.context = context;
        this.lang = lang;
        this.sendNo = sendNo;
    }

    @Override
    public Map getHeaders() {
        HashMap headers = new HashMap();
        // Unlike the settings requests, no cookie is attached here and the response's Set-Cookie
        // is not saved.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    protected Map getParams() {
        HashMap params = new HashMap();
        params.put("app_op", "retarget_push");
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("app_os", "android");
        params.put("app_ver", AppUtils.getAppVersion(context));
        params.put("app_lang", lang);
        // Concatenation with the empty string turns the int into its decimal text, e.g. 42 becomes
        // "42".
        params.put("send_no", "" + sendNo);
        return params;
    }
}
