/*
 * Handles the server's reply to a push setting change: a non-empty reply saves the new value in
 * the given preferences and shows the reply as a toast.
 */
package com.dalrofen.playment;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class PushSwitchResponseListener implements Response.Listener {
    final NotiSettingsActivity activity;
    private final SharedPreferences preferences;
    private final String key;
    private final String value;

    /**
     * @brief 생성자
     * @param activity NotiSettingsActivity 인스턴스
     * @param preferences SharedPreferences 인스턴스
     * @param key 푸시 설정 키
     * @param value 푸시 설정 값
     */
    PushSwitchResponseListener(NotiSettingsActivity activity, SharedPreferences preferences,
                               String key, String value) {
        this.activity = activity;
        this.preferences = preferences;
        this.key = key;
        this.value = value;
    }

    @Override
    public void onResponse(Object response) {
        this.handleResult((String) response);
    }

    public void handleResult(String result) {
        // An empty reply is treated as a failure, so neither the preference nor the toast changes.
        if (!result.equals("")) {
            SharedPreferences.Editor editor = this.preferences.edit();
            // Saved under ps_ plus the key, so for key x with value "1" it writes ps_x = true; any
            // value other than "1" saves false.
            editor.putBoolean("ps_" + key, value.equals("1") ? true : false);
            editor.commit();

            try {
                // The reply is URL-decoded as UTF-8 before display; Java always supports UTF-8, so
                // the catch cannot be reached in practice.
                String message = URLDecoder.decode(result, "utf-8");
                // The toast uses the static NotiSettingsActivity.appContext rather than the stored
                // activity field.
                Toast.makeText(NotiSettingsActivity.appContext, message, Toast.LENGTH_SHORT).show();
            } catch (UnsupportedEncodingException e) {
                // Decode error ignored
            }
        }
    }
}
