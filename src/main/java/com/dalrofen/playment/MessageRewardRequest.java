/*
 * Reports a message reward to the server as form parameters and carries the session cookie like
 * the launch request does. Volley reads getHeaders and getParams when sending the request and
 * calls parseNetworkResponse on the reply. The new Set-Cookie value is stored there for the next
 * cookie-aware request.
 */
package com.dalrofen.playment;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class MessageRewardRequest extends StringRequest {

    final MainActivity activity;
    private final String appUid, appLang, msgIdx, rewardId, rewardType;

    MessageRewardRequest(MainActivity context, int method, String url, Listener<String> handler, ErrorListener errorHandler, String appUid, String appLang, String msgIdx, String rewardId, String rewardType) {
        super(method, url, handler, errorHandler);
        this.activity = context;
        this.appUid = appUid;
        this.appLang = appLang;
        this.msgIdx = msgIdx;
        this.rewardId = rewardId;
        this.rewardType = rewardType;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // 응답에서 쿠키를 꺼냅니다.
        String cookie = response.headers.get("Set-Cookie");
        // 프리퍼런스에 쿠키를 저장합니다.
        AppUtils.savePreference(MainActivity.appContext, "cookie", cookie);
        // The cookie is saved before the parent decodes the body, and the listener sees only the
        // body.
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/x-www-form-urlencoded");
        // 현재 저장된 쿠키가 있으면 세션에 추가합니다.
        if (!AppUtils.readPreference(MainActivity.appContext, "cookie").equals("")) {
            // Added only when a non-empty cookie is stored, so the very first request goes out
            // without one.
            params.put("Cookie", AppUtils.readPreference(MainActivity.appContext, "cookie"));
        }
        return params;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", "playment");
        params.put("app_uid", appUid);
        params.put("app_os", "android");
        // The app version is looked up at send time instead of being passed in like the other
        // fields.
        params.put("app_ver", AppUtils.getAppVersion(MainActivity.appContext));
        params.put("app_lang", appLang);
        params.put("msg_idx", msgIdx);
        params.put("reward_id", rewardId);
        params.put("reward_type", rewardType);
        return params;
    }
}
