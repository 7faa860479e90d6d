/*
 * Form POST whose body is exactly the field map given by the caller. It is sent with a url-encoded
 * content type and no cookie or other headers.
 */
package com.dalrofen.playment;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/*
 * 네트웍 API 서버 로그인 관련
 * 폼 POST 요청
 */
class LoginFormRequest extends com.android.volley.toolbox.StringRequest{
	final LoginActivity activity;
    
    private final Map<String, String> params; 
	
	LoginFormRequest(LoginActivity activity, int method, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener,
			Map<String, String> params) {
		
		super(method, url,  listener, errorListener);
		this.activity = activity;
		
		this.params = params;
	}
	
	@Override
	public Map<String, String> getHeaders() {
        Map<String,String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }
	
	@Override
	protected Map<String, String> getParams() {
        // Returns the map given to the constructor itself, not a copy.
        return params;
    }
}
