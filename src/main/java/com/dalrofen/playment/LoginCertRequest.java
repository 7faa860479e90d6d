/*
 * Posts the member's login certification fields as a form through Volley and keeps the session
 * cookie in preferences. Volley calls getParams and getHeaders when it builds the request.
 * getHeaders reads the cookie that an earlier response's parseNetworkResponse saved, so requests
 * made after a success carry it. The response body reaches the listener unchanged.
 */
package com.dalrofen.playment;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded request that stores the server's cookie and sends it back on later requests.
 */
class LoginCertRequest extends StringRequest {

    /**
     * Its activity is the context for every cookie read and write and for the app version lookup.
     */
    final DalrofenWebView webView;
    private final String appUid;
    private final String appLang;
    private final String memberId;
    private final String memberType;

    LoginCertRequest(DalrofenWebView webView, int method, String url, Response.Listener responseListener, Response.ErrorListener errorListener, String appUid, String appLang, String memberId, String memberType) {
        super(method, url, responseListener, errorListener);

        this.webView = webView;
        this.appUid = appUid;
        this.appLang = appLang;
        this.memberId = memberId;
        this.memberType = memberType;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        // Each response replaces the stored cookie. Without a Set-Cookie header, the value passed
        // is null.
        String cookie = response.headers.get("Set-Cookie");
        // Saving happens before the body is parsed, so the cookie is stored even if the listener
        // later fails on the body.
        AppUtils.savePreference(webView.activity, "cookie", cookie);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        Map map = new HashMap();
        map.put("Content-Type", "application/x-www-form-urlencoded");

        // No Cookie header is sent while the stored cookie is empty.
        if (!AppUtils.readPreference(webView.activity, "cookie").equals("")) {
            // The stored value is sent exactly as saved, which is the raw Set-Cookie value of the
            // last response.
            map.put("Cookie", AppUtils.readPreference(webView.activity, "cookie"));
        }

        return map;
    }

    @Override
    protected Map getParams() {
        // app_id is fixed; the other fields come from the constructor and the app version.
        Map map = new HashMap();
        map.put("app_id", "playment");
        map.put("app_uid", appUid);
        map.put("app_os", "android");
        map.put("app_lang", appLang);
        // app_ver is read when Volley builds the body, not when the request object is made.
        map.put("app_ver", AppUtils.getAppVersion(webView.activity));
        map.put("member_id", memberId);
        map.put("mem_type", memberType);

        return map;
    }
}
