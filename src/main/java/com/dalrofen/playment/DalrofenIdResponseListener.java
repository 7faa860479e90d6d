/*
 * Volley success listener for a request made on behalf of one ID. It closes the web view's
 * progress dialog, parses the response and, on success, saves the ID from the constructor and a
 * point count into the given preferences. It then shows any server message through the web view.
 * The stored ID comes from the constructor, never from the response.
 */
package com.dalrofen.playment;

import android.content.SharedPreferences;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects {"result":[{"code","msg","app_point"}]}. Only code "1" stores dalrofenID and apppoint. A
 * non-empty msg is shown whatever the code.
 */
class DalrofenIdResponseListener implements Response.Listener {

    final DalrofenWebView webView;
    private final SharedPreferences preferences;
    private final String dalrofenId;

    DalrofenIdResponseListener(DalrofenWebView webView, SharedPreferences preferences, String dalrofenId) {
        this.webView = webView;
        this.preferences = preferences;
        this.dalrofenId = dalrofenId;
    }

    @Override
    public void onResponse(Object o) {
        handleResponse((String) o);
    }

    public void handleResponse(String response) {
        if (webView.progressDialog.isShowing()) {
            webView.progressDialog.dismiss();
        }

        try {
            JSONObject json = new JSONObject(response);
            JSONArray array = json.getJSONArray("result");
            // Only the first element of result is read. An empty array throws JSONException, which
            // is caught below, so preferences stay untouched and no message is shown.
            JSONObject item = array.getJSONObject(0);

            String code = item.getString("code");

            if (code.equals("1")) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("dalrofenID", dalrofenId);
                editor.putInt("apppoint", Integer.parseInt(item.getString("app_point")));
                // commit writes synchronously, so both values are stored before the message is
                // shown.
                editor.commit();
            }

            if (!item.getString("msg").equals("")) {
                webView.showMessage(item.getString("msg"), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
