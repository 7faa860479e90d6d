/*
 * Volley listener for the login screen. A non-empty response is treated as a shop token: it is
 * saved and then sent to the activity's auth request with the member type, client id and user
 * agent. An empty response shows the login error toast instead.
 */
package com.dalrofen.playment;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.Response.Listener;

import java.util.HashMap;
import java.util.Map;

class ShopTokenListener implements Listener<String> {

    final LoginActivity activity;
    private final String clientId, userAgent, loginUrl, loginMode, referer, callbackTag, extraParam;

    ShopTokenListener(LoginActivity context, String clientId, String userAgent, String loginUrl, String loginMode, String referer, String callbackTag, String extraParam) {
        this.activity = context;
        this.clientId = clientId;
        this.userAgent = userAgent;
        this.loginUrl = loginUrl;
        this.loginMode = loginMode;
        this.referer = referer;
        this.callbackTag = callbackTag;
        this.extraParam = extraParam;
    }

    @Override
    public void onResponse(String response) {
        saveTokenAndLogin(response);
    }

    public void saveTokenAndLogin(String response) {
        if (!response.equals("")) {
            // MARK: 토큰을 받는 데 성공한 경우

            // 받은 토큰을 프리퍼런스에 저장합니다.
            final SharedPreferences prefs = activity.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
            // mem_type defaults to 1 and is sent as shop_no.
            final String memType = prefs.getString("mem_type", "1");
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("shop_token", response);
            editor.commit();

            // 로그인에 필요한 데이터를 준비합니다.
            Map<String, String> params = new HashMap<String, String>();
            params.put("shop_no", memType);
            // Unlike the main screen's login body, the token is not URL-encoded here; the map goes
            // to requestAuth with the login details captured at construction.
            params.put("encrypted_str", response);
            params.put("client_id", clientId);
            // The marker is appended with no separator, so a user agent ua becomes
            // uafrom@APP_DALROFEN_ANDROID.
            params.put("app_user_agent", userAgent + "from@APP_DALROFEN_ANDROID");
            activity.requestAuth(loginUrl, clientId, loginMode, referer, callbackTag, extraParam, params);
        } else {
            // MARK: 토큰을 받는 데 실패한 경우
            Toast.makeText(LoginActivity.appContext, activity.getString(R.string.toast_msg_login_error), Toast.LENGTH_LONG).show();
        }
    }


}
