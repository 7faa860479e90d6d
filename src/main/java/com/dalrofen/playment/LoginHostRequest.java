/*
 * Form-encoded Volley request from LoginActivity that carries app_id, app_uid, app_os, app_lang
 * and app_ver. It shares the "cookie" preference with the other request classes through the static
 * LoginActivity.appContext. parseNetworkResponse stores the Set-Cookie value and getHeaders sends
 * it back, so LoginActivity.appContext must be set before Volley builds or parses this request.
 */
package com.dalrofen.playment;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends only the app identity fields, with the shared cookie.
 */
class LoginHostRequest extends com.android.volley.toolbox.StringRequest{
	final LoginActivity activity;
    
    private final String appUid; 
    private final String appLang; 
	
	LoginHostRequest(LoginActivity activity, int method, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener,
			String app_uid, String app_lang) {
		
		// The listener gets the body as a String; the response's headers are read only in
		// parseNetworkResponse.
		super(method, url,  listener, errorListener);
		this.activity = activity;
		
		this.appUid = app_uid;
		this.appLang = app_lang;
	}
	
	
	 @Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		//쿠키 수집
	    Map<String, String> responseHeaders = response.headers;
	    // A Map holds one value per name, so only one Set-Cookie value is kept.
	    String rawCookies = responseHeaders.get("Set-Cookie");
	    
	    // Overwrites the shared "cookie" preference used by every API request.
	    AppUtils.savePreference(LoginActivity.appContext, "cookie", rawCookies);
	    
	    // The body reaches the listener unchanged; only the cookie header is taken from the
	    // response.
	    return super.parseNetworkResponse(response);
	}
	 
	 
	@Override
	public Map<String, String> getHeaders() {
        Map<String,String> headers = new HashMap<String, String>();
        
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // A Cookie header is sent only when a non-empty cookie has been stored.
        if (!AppUtils.readPreference(LoginActivity.appContext, "cookie").equals("")) {
            headers.put("Cookie", AppUtils.readPreference(LoginActivity.appContext, "cookie"));
        }
        
        return headers;
    }
	
	@Override
	protected Map<String, String> getParams() {
        Map<String, String> bodyparams = new HashMap<String, String>();
        
        bodyparams.put("app_id", "YOUR_APP_ID");
        bodyparams.put("app_uid", appUid);
        bodyparams.put("app_os", "android");
        bodyparams.put("app_lang", appLang);
        // The version comes from the same static context as the cookie, not from the activity
        // field.
        bodyparams.put("app_ver", AppUtils.getAppVersion(LoginActivity.appContext));
        
        
        
        return bodyparams;
    }
}
