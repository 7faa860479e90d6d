/*
 * Volley string request that sends a notification setting change as form fields and carries a
 * session cookie between requests. getHeaders attaches the cookie saved in preferences, getParams
 * builds the form body from the constructor values plus fixed app_id and app_os, and
 * parseNetworkResponse saves the response's Set-Cookie before the usual string parsing.
 */
package com.dalrofen.playment;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class NotiSettingsUpdateRequest extends StringRequest {
    final NotiSettingsActivity activity;
    private final String appUid;
    private final String deviceId;
    /**
     * Sent unchanged as the op field; the caller chooses the operation name.
     */
    private final String op;
    private final String pushAgree;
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
     * @param op 작업
     * @param pushAgree 푸시 동의 여부
     * @param memId 멤버 ID
     * @param lang 언어
     */
    NotiSettingsUpdateRequest(NotiSettingsActivity activity, int method, String url,
                              Response.Listener responseListener, Response.ErrorListener errorListener, String appUid,
                              String deviceId, String op, String pushAgree, String memId,
                              String lang) {
        super(method, url, responseListener, errorListener);
        this.activity = activity;
        this.appUid = appUid;
        this.deviceId = deviceId;
        this.op = op;
        this.pushAgree = pushAgree;
        this.memId = memId;
        this.lang = lang;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        // The saved cookie is replaced on every response; if the response has no Set-Cookie
        // header, get returns null and null is passed to savePreference.
        String cookie = response.headers.get("Set-Cookie");
        AppUtils.savePreference(NotiSettingsActivity.appContext, "cookie", cookie);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        HashMap headers = new HashMap();
        // The Content-Type names the form encoding of the body that Volley builds from getParams.
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        String cookie = AppUtils.readPreference(NotiSettingsActivity.appContext, "cookie");
        // An empty saved cookie means none has been stored yet, so no Cookie header is sent;
        // readPreference must return a non-null string or equals throws.
        if (!cookie.equals("")) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    @Override
    protected Map getParams() {
        HashMap params = new HashMap();
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("device_id", deviceId);
        params.put("op", op);
        // push_agree is sent exactly as passed in, whereas NotiStateRequest turns its boolean into
        // "1" or "0".
        params.put("push_agree", pushAgree);
        params.put("mem_id", memId);
        params.put("app_os", "android");
        params.put("app_lang", lang);
        return params;
    }
}
