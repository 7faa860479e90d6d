/*
 * Volley string request whose op is fixed to state, sending the device's push agreement and
 * identifiers as form fields. Its cookie handling matches NotiSettingsUpdateRequest: the saved
 * cookie goes out in getHeaders, and each response's Set-Cookie replaces it in
 * parseNetworkResponse before the body is parsed as a string.
 */
package com.dalrofen.playment;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class NotiStateRequest extends StringRequest {
    final NotiSettingsActivity activity;
    private final String appUid;
    private final String deviceId;
    /**
     * Held as a boolean and sent in push_agree as "1" or "0".
     */
    private final boolean pushAgree;
    private final String memId;
    private final String lang;

    /**
     * @brief 생성자
     * @param activity NotiSettingsActivity 인스턴스
     * @param method HTTP 메소드
     * @param url API URL
     * @param responseListener 응답 리스너
     * @param errorListener 에러 리스너
     * @param appUid 앱 UID
     * @param deviceId 디바이스 ID
     * @param pushAgree 푸시 동의 여부
     * @param memId 멤버 ID
     * @param lang 언어
     */
    NotiStateRequest(NotiSettingsActivity activity, int method, String url,
                     Response.Listener responseListener, Response.ErrorListener errorListener, String appUid,
                     String deviceId, boolean pushAgree, String memId, String lang) {
        super(method, url, responseListener, errorListener);
        this.activity = activity;
        this.appUid = appUid;
        this.deviceId = deviceId;
        this.pushAgree = pushAgree;
        this.memId = memId;
        this.lang = lang;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        // Runs before the listener gets the result; a response without Set-Cookie makes get return
        // null, and null is saved under cookie.
        String cookie = response.headers.get("Set-Cookie");
        AppUtils.savePreference(NotiSettingsActivity.appContext, "cookie", cookie);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        HashMap headers = new HashMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        String cookie = AppUtils.readPreference(NotiSettingsActivity.appContext, "cookie");
        // Only a non-empty saved cookie is sent, so a request made before any cookie was saved
        // goes out without one.
        if (!cookie.equals("")) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    @Override
    protected Map getParams() {
        HashMap params = new HashMap();
        // op is fixed, so every instance asks for the state; the caller supplies only the
        // identifiers, push consent and language.
        params.put("op", "state");
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("device_id", deviceId);
        // true becomes "1" and false becomes "0", the same encoding the settings rows use for
        // their on value.
        params.put("push_agree", pushAgree ? "1" : "0");
        params.put("mem_id", memId);
        params.put("app_os", "android");
        params.put("app_lang", lang);
        return params;
    }
}
