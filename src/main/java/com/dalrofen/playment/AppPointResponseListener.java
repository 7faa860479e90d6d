/*
 * Closes the progress dialog and parses the server reply. When the first result entry has code
 * "1", it stores its app_point as an int. It then passes the pending URL, or "reload" when none is
 * pending, to whichever screen fromPopview points to, and closes the login screen.
 */
package com.dalrofen.playment;

import android.content.SharedPreferences;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppPointResponseListener implements Response.Listener<String>{
	final LoginActivity activity;
	private final SharedPreferences pref;
	
	
	AppPointResponseListener(LoginActivity activity, SharedPreferences sp){
		this.activity = activity;
		this.pref = sp;
	}

	@Override
	public void onResponse(String response) {
		
		// The dialog closes before parsing, so it also goes away when the reply is not valid JSON.
		if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
		
		try {
			JSONObject json = new JSONObject(response);
			JSONArray result = json.getJSONArray("result");
			JSONObject status = result.getJSONObject(0);
			
			if (status.getString("code").equals("1")) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("apppoint", Integer.parseInt(status.getString("app_point")));
				editor.commit();
				
			}
			
			if (activity.fromPopview) {
				WebviewActivity.pendingUrl = LoginActivity.pendingUrl.equals("") ? "reload" : LoginActivity.pendingUrl;
			}else {
				MainActivity.pendingLoadUrl = LoginActivity.pendingUrl.equals("") ? "reload" : LoginActivity.pendingUrl;
			}
			
			if (activity.fromSettings) {
				SettingsActivity.loggedIn = true;
			}
			
			// exitLogin runs only when every step above parses. A JSONException leaves the login
			// screen open and its flags unchanged.
			activity.exitLogin();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
