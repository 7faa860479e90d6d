/*
 * Decides whether a login request succeeded. On success it hands the six host settings it was
 * built with to activity.reloadUrl, and it uses them for nothing else. Failures end in a toast:
 * the server's message or error detail when present, otherwise a generic login error or network
 * error.
 */
package com.dalrofen.playment;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseListener implements Response.Listener<String>{
	final LoginActivity activity;
	private final String loginHost;
	private final String clientId;
	private final String loginExe;
	private final String logoutUrl;
	private final String loginParam;
	private final String loginCookie;
	
	LoginResponseListener(LoginActivity activity, String host, String client_id, String exe, String logout_url, String login_param, String login_cookie){
		this.activity = activity;
		this.loginHost = host;
		this.clientId = client_id;
		this.loginExe = exe;
		this.logoutUrl = logout_url;
		this.loginParam = login_param;
		this.loginCookie = login_cookie;
	}
	
	@Override
	public void onResponse(String response) {
		
		// "cafe24" replies are JSON with meta and response.result. Other hosts count as logged in
		// only if the reply contains "return_dalrofen_api.html".
		if (loginHost.equals("cafe24")) {
			
			try {
				// meta, response and result are each read as strings and parsed again, so they may
				// arrive as nested objects or as JSON text.
				JSONObject loginResponse = new JSONObject(response);
				
				JSONObject loginMeta = new JSONObject(loginResponse.getString("meta"));
				
				if (loginMeta.getString("code").equals("200")) {
					JSONObject loginRes = new JSONObject(loginResponse.getString("response"));
					JSONObject loginResult = new JSONObject(loginRes.getString("result"));
					
					// rtn_code is compared as a number. For example, "1100" or above counts as
					// success, while "1099" leads to the error toast.
					if (Integer.parseInt(loginResult.getString("rtn_code")) >= 1100) {
						//로그인 성공
						
						activity.reloadUrl(loginHost, clientId, loginExe, logoutUrl, loginParam, loginCookie);
						
					}else {
						String msg;
						
							
						// A missing rtn_msg falls back to the app's generic login error text.
						if (loginResult.has("rtn_msg")) {
							msg = loginResult.getString("rtn_msg");
						}else {
							msg = activity.getString(R.string.toast_msg_login_error);
				        }
						
						Toast.makeText(LoginActivity.appContext, msg, Toast.LENGTH_LONG).show();
					}
					
				}else {
					// meta is parsed a second time. A non-200 meta without errorType ends with no
					// toast at all; with errorType, the toast reads code:errorDetail.
					JSONObject loginError = new JSONObject(loginResponse.getString("meta"));
					
					
					if (loginError.has("errorType")) {
						Toast.makeText(LoginActivity.appContext, loginError.getString("code")+":"+loginError.getString("errorDetail"), Toast.LENGTH_LONG).show();
					}
				}
				
			
		}catch (JSONException e) {
			// Any JSON problem, including a missing key, shows the network error rather than a
			// login error.
			Toast.makeText(LoginActivity.appContext, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
			
		}
		}else {
			// The match is a substring test on the whole body, so this branch never parses the
			// reply.
			if (response.contains("return_dalrofen_api.html")) {
			
			activity.reloadUrl(loginHost, clientId, loginExe, logoutUrl, loginParam, loginCookie);
			
			}else {
				Toast.makeText(LoginActivity.appContext, activity.getString(R.string.toast_msg_login_error), Toast.LENGTH_LONG).show();
			}
		}
		
       
	}
}
