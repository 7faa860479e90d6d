/*
 * Volley listener that, for a non-empty token response, saves the token, builds a login form body
 * from saved shop settings, and asks the activity to post it and then reload.
 */
package com.dalrofen.playment;

import android.content.SharedPreferences;

import com.android.volley.Response.Listener;

class LoginTokenListener implements Listener<String> {

    final MainActivity activity;
    private final SharedPreferences prefs;

    LoginTokenListener(MainActivity context, SharedPreferences prefs) {
        this.activity = context;
        this.prefs = prefs;
    }

    @Override
    public void onResponse(String response) {
        saveTokenAndReload(response);
    }

    public void saveTokenAndReload(String response) {
        if (!response.equals("")) {
            // 받은 토큰을 프리퍼런스에 저장합니다.
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("shop_token", response);
            // commit writes synchronously, so the token is stored before the login request starts.
            editor.commit();

            String clientId = prefs.getString("shop_client_id", "");
            String loginUrl = prefs.getString("shop_login_exe", "");
            // When shop_login_exe is unset, the default login endpoint is used; mem_type likewise
            // falls back to 1.
            if (loginUrl.equals("")) {
                loginUrl = "https://m.shop.example/openapi/member/v2/login/";
            }
            // 받은 로그인 토큰 및 클라이언트 아이디를 사용하여 로그인을 처리합니다.
            // 로그인을 수행합니다.
            String postData = "shop_no=" + prefs.getString("mem_type", "1") +
                    "&client_id=" + clientId +
                    "&app_user_agent=" + System.getProperty("http.agent") + "from@APP_DALROFEN_ANDROID" +
                    "&encrypted_str=" + AppUtils.urlEncode(response);
            // Only encrypted_str is URL-encoded in the body. The target reload makes
            // PageFinishedClient reload the main view instead of navigating, and 2000 is passed as
            // given.
            activity.reloadAfterCookieSync(loginUrl, postData, "reload", 2000);
        }
    }
}
