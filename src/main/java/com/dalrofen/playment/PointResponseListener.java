/*
 * Volley success listener for a point response. It hides the progress dialog and reads the first
 * item of the result array. When the code is "1", it raises the stored apppoint if the server
 * value is higher and shows any non-empty message. JSON errors are printed and otherwise ignored;
 * any other code changes nothing.
 */
package com.dalrofen.playment;

import android.content.SharedPreferences;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PointResponseListener implements Response.Listener {

    final DalrofenWebView webView;
    private final SharedPreferences preferences;

    PointResponseListener(DalrofenWebView webView, SharedPreferences preferences) {
        this.webView = webView;
        this.preferences = preferences;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    public void handleResponse(String response) {
        if (webView.progressDialog.isShowing()) {
            webView.progressDialog.dismiss();
        }

        try {
            JSONObject json = new JSONObject(response);
            JSONArray array = json.getJSONArray("result");
            JSONObject item = array.getJSONObject(0);

            SharedPreferences.Editor editor = preferences.edit();
            int apppoint = preferences.getInt("apppoint", 0);

            String code = item.getString("code");

            if (code.equals("1")) {
                // The stored count only grows. With 120 stored, a point of "100" writes nothing,
                // while a point of "150" makes apppoint 150.
                if (apppoint < Integer.parseInt(item.getString("point"))) {
                    editor.putInt("apppoint", Integer.parseInt(item.getString("point")));
                    editor.commit();
                }

                if (!item.getString("msg").equals("")) {
                    boolean isMessage = false;

                    // A msg_pop of "1" passes true to showMessage; any other value passes false.
                    if (item.getString("msg_pop").equals("1")) {
                        isMessage = true;
                    }

                    webView.showMessage(item.getString("msg"), isMessage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
