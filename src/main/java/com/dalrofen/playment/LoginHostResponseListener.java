/*
 * Reads the reply that names the login host and starts the matching login. With code "1", one
 * specific host value goes to activity.requestSslAuth with the raw login fields. Every other host
 * gets a form map built from login_param and the typed id and password, passed with the same
 * fields to activity.requestAuth. Any other code shows the server's msg when it is not empty. A
 * parse failure shows the network error toast.
 */
package com.dalrofen.playment;

import android.widget.Toast;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoginHostResponseListener implements Response.Listener<String>{
	final LoginActivity activity;
	
	LoginHostResponseListener(LoginActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onResponse(String response) {
		// Closing the dialog first means it is gone on every outcome, including a parse error.
		if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray result = json.getJSONArray("result");
			JSONObject status = result.getJSONObject(0);
			if (status.getString("code").equals("1")) {
				String loginHost = status.getString("login_host");
				
				if (loginHost.equals("cafe24")) {
					activity.requestSslAuth(loginHost, status.getString("client_id"), status.getString("login_exe"), status.getString("logout_url"), status.getString("login_param"), status.getString("login_cookie"));
				}else {
			    	String paramsStr = status.getString("login_param");
	        	
			    	// login_param must hold at least two names and then "name=value" entries. For
			    	// example, "uid|pw|mode=login" gives uid=<id>, pw=<password>, mode=login; an entry
			    	// without a value ("mode=" or "mode") gives an empty one.
			    	String[] loginParamSet = paramsStr.split(Pattern.quote("|"));
        	
			    	Map<String, String> map = new HashMap<String, String>();
        	    	// The first two names take whatever is in the id and password fields when the
        	    	// reply arrives.
        	    	map.put(loginParamSet[0], activity.idInput.getText().toString());
        	    	map.put(loginParamSet[1], activity.pwdInput.getText().toString());
        	    	if (loginParamSet.length>2) {
        	    		for (int i=2; i<loginParamSet.length; i++) {
        	    			String[] pair = loginParamSet[i].split(Pattern.quote("="));
        	    			// A later name that repeats an earlier one, including the id or
        	    			// password name, replaces its value. In "a=b=c" only "b" is kept.
        	    			map.put(pair[0], pair.length > 1 ? pair[1] : "");
        	    		}
        	    	}
					activity.requestAuth(loginHost, status.getString("client_id"), status.getString("login_exe"), status.getString("logout_url"), status.getString("login_param"), status.getString("login_cookie"), map);
				}
			}else {
				if (!status.get("msg").toString().equals("")) {
				Toast.makeText(LoginActivity.appContext, status.getString("msg"), Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(LoginActivity.appContext, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
	}
}
