/*
 * Volley string request that sends a prepared auth string as a form field, with auth_mode fixed to
 * encrypt and a caller-supplied User-Agent header.
 */
package com.dalrofen.playment;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/*
 * API 서버 로그인 관련
 * 암호화 POST 요청
 */
class EncryptLoginRequest extends com.android.volley.toolbox.StringRequest{
	final LoginActivity activity;
    
    private final String authString; 
	private final String userAgent; 
	
	EncryptLoginRequest(LoginActivity activity, int method, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener,
			String authString, String userAgent) {
		
		super(method, url,  listener, errorListener);
		this.activity = activity;
		
		this.authString = authString;
		this.userAgent = userAgent;
	}
	
	@Override
	public Map<String, String> getHeaders() {
        // The form content type matches the url-encoded body that Volley builds from getParams.
        Map<String,String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("User-Agent", userAgent);
        return headers;
    }
	
	@Override
	protected Map<String, String> getParams() {
        // authString is sent exactly as given. No encryption happens in this request.
        Map<String, String> bodyparams = new HashMap<String, String>();
        bodyparams.put("auth_string", authString);
        bodyparams.put("auth_mode", "encrypt");
        return bodyparams;
    }
}
