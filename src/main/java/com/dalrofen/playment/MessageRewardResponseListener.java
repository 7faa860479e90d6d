/*
 * Reads the server's point reply for MainActivity. It raises the stored "apppoint" value in the
 * given preferences when the server reports a higher one, and passes any message to
 * activity.showMessage. Any code other than "1" skips both the point update and the message.
 * onResponse does nothing but forward to handlePointResponse.
 */
package com.dalrofen.playment;

import android.content.SharedPreferences;

import com.android.volley.Response.Listener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the point response.
 */
class MessageRewardResponseListener implements Listener<String> {

    final MainActivity activity;
    /**
     * The preferences this listener reads and writes "apppoint" in, supplied by the caller.
     */
    private final SharedPreferences prefs;

    MessageRewardResponseListener(MainActivity context, SharedPreferences prefs) {
        this.activity = context;
        this.prefs = prefs;
    }

    @Override
    public void onResponse(String response) {
        handlePointResponse(response);
    }

    public void handlePointResponse(String response) {
        // "ok" means there is nothing to update. Any other body must be JSON holding a result
        // array.
        if (response != null && !response.equals("ok")) {
            try {
                JSONObject jsonData = new JSONObject(response);
                // A body that is not JSON, or has no result array, ends in the catch below and
                // changes nothing.
                JSONArray jsonArray = jsonData.getJSONArray("result");
                // Only the first result is read. An empty array throws JSONException, which the
                // catch below handles.
                JSONObject item = jsonArray.getJSONObject(0);
                // 프리퍼런스 편집기를 획득합니다.
                SharedPreferences.Editor editor = prefs.edit();
                // 이전에 저장된 포인트값을 읽어옵니다.
                int prev_point = prefs.getInt("apppoint", 0);
                // 성공 여부를 검사합니다.
                String code = item.getString("code");
                // 1이면 성공입니다.
                if (code.equals("1")) {
                    // 포인트를 기존 포인트와 현재 포인트 중 큰 값으로 갱신합니다.
                    if (prev_point < Integer.parseInt(item.getString("point"))) {
                        // Example: with 120 stored, point "150" stores 150 and point "90" leaves
                        // 120, so the value never goes down. A point that is not an integer throws
                        // NumberFormatException, which passes out of onResponse.
                        editor.putInt("apppoint", Integer.parseInt(item.getString("point")));
                        // 프리퍼런스에 저장합니다.
                        editor.commit();
                    }
                    // 서버에서 받은 메시지를 표시합니다.
                    if (!item.getString("msg").equals("")) {
                        // msg_pop "1" shows the message as a popup. Any other value shows it
                        // inline.
                        activity.showMessage(item.getString("msg"), (item.getString("msg_pop").equals("1")) ? true : false);
                    }
                }
            } catch (JSONException e) {
                // Logged and not retried; a point already committed stays, since the msg fields
                // are read after the commit.
                e.printStackTrace();
            }
        }
    }
}
