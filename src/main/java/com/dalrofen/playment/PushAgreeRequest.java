/*
 * Sends the user's push-notification consent, device id and member id to the server as form
 * parameters. Like the launch request, it adds the stored session cookie to its headers and saves
 * any new Set-Cookie value in parseNetworkResponse, so the next request reuses it.
 */
package com.dalrofen.playment;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class PushAgreeRequest extends StringRequest {

    final MainActivity activity;
    private final String appUid, deviceId, memId, appLang;
    private final boolean pushAgree;

    PushAgreeRequest(MainActivity context, int method, String url, Listener<String> handler, ErrorListener errorHandler, String appUid, String deviceId, boolean pushAgree, String memId, String appLang) {
        super(method, url, handler, errorHandler);
        this.activity = context;
        this.appUid = appUid;
        this.deviceId = deviceId;
        this.pushAgree = pushAgree;
        this.memId = memId;
        this.appLang = appLang;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // 응답에서 쿠키를 꺼냅니다.
        String cookie = response.headers.get("Set-Cookie");
        // 프리퍼런스에 쿠키를 저장합니다.
        AppUtils.savePreference(MainActivity.appContext, "cookie", cookie);
        // The cookie is stored first, and StringRequest then decodes the body for the listener.
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/x-www-form-urlencoded");
        // 현재 저장된 쿠키가 있으면 세션에 추가합니다.
        if (!AppUtils.readPreference(MainActivity.appContext, "cookie").equals("")) {
            // Sent only when a non-empty cookie has been stored.
            params.put("Cookie", AppUtils.readPreference(MainActivity.appContext, "cookie"));
        }
        return params;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", "playment");
        params.put("app_uid", appUid);
        params.put("device_id", deviceId);
        // The boolean is sent as 1 when consent is given and 0 otherwise.
        params.put("push_agree", pushAgree ? "1" : "0");
        params.put("mem_id", memId);
        params.put("app_os", "android");
        params.put("app_lang", appLang);
        return params;
    }
}
