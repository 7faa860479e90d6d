/*
 * Sends the app's launch data to the server as form parameters and carries a session cookie in
 * both directions. Volley calls getHeaders and getParams while building the request and
 * parseNetworkResponse when the reply arrives. The Set-Cookie value saved there is read back by
 * getHeaders of later cookie-aware requests, so these requests share one cookie through the
 * preference store.
 */
package com.dalrofen.playment;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class AppInitRequest extends StringRequest {

    final MainActivity activity;
    private final String appUid, gaid, appLang, appVersion, appRefer, pushAgree, deviceId, deviceName, deviceVersion, rewardId, rewardType;
    private final String update;

    /**
     * All twelve strings are kept exactly as given and only read in getParams, so the sent values
     * are fixed when the request is created.
     */
    AppInitRequest(MainActivity context, int method, String url, Listener<String> handler, ErrorListener errorHandler, String appUid, String gaid, String appLang, String appVersion, String appRefer, String pushAgree, String deviceId, String deviceName, String deviceVersion, String rewardId, String rewardType, String update) {
        super(method, url, handler, errorHandler);
        this.activity = context;
        this.appUid = appUid;
        this.gaid = gaid;
        this.appLang = appLang;
        this.appVersion = appVersion;
        this.appRefer = appRefer;
        this.pushAgree = pushAgree;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceVersion = deviceVersion;
        this.rewardId = rewardId;
        this.rewardType = rewardType;
        this.update = update;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // 응답에서 쿠키를 꺼냅니다.
        String cookie = response.headers.get("Set-Cookie");
        // 프리퍼런스에 쿠키를 저장합니다.
        AppUtils.savePreference(MainActivity.appContext, "cookie", cookie);
        // The cookie is stored before the body is handed to StringRequest for decoding; the
        // listener receives only the body.
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String,String> getHeaders() {
        Map<String,String> params = new HashMap<String, String>();
        // Declares the body as a url-encoded form, matching what Volley builds from getParams.
        params.put("Content-Type", "application/x-www-form-urlencoded");
        // 현재 저장된 쿠키가 있으면 세션에 추가합니다.
        if (!AppUtils.readPreference(MainActivity.appContext, "cookie").equals("")) {
            // The preference is read twice; when it is empty, no Cookie header is sent at all.
            params.put("Cookie", AppUtils.readPreference(MainActivity.appContext, "cookie"));
        }
        return params;
    }

    @Override
    protected Map<String,String> getParams(){
        Map<String,String> params = new HashMap<String,String>();
        // app_id and app_os are fixed values; every other parameter comes straight from the
        // constructor, unchanged.
        params.put("app_id", "playment");
        params.put("app_uid", appUid);
        params.put("app_gaid", gaid);
        params.put("app_os", "android");
        params.put("app_lang", appLang);
        params.put("app_ver", appVersion);
        params.put("app_refer", appRefer);
        params.put("push_agree", pushAgree);
        params.put("device_id", deviceId);
        params.put("device_name", deviceName);
        params.put("device_ver", deviceVersion);
        params.put("reward_id", rewardId);
        params.put("reward_type", rewardType);
        params.put("update", update);
        return params;
    }
}
