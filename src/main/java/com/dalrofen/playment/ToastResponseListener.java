/*
 * Volley listener that shows the server's message as a toast. It expects JSON such as
 * {"result":[{"code":...,"msg":"..."}]} and shows msg only when the first result has both code and
 * msg.
 */
package com.dalrofen.playment;

import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ToastResponseListener implements com.android.volley.Response.Listener<String> {
	final SettingsActivity activity;

	ToastResponseListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		// Malformed JSON, a missing result array or an empty one all throw JSONException. The
		// exception is logged and no toast appears.
		try {
			JSONObject jRoot = new JSONObject(response);
			JSONArray jParamArray = jRoot.getJSONArray("result");
			JSONObject jParam = jParamArray.getJSONObject(0);

			if (jParam.has("code") && jParam.has("msg")) {
				String resultMessage = jParam.getString("msg");
				Toast.makeText(SettingsActivity.context, resultMessage,
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
