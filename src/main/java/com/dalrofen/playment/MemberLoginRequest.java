/*
 * Form POST that sends the app and member identifiers, using LoginActivity.appContext for
 * preferences and the app version. It saves each reply's Set-Cookie header under the shared
 * "cookie" preference and sends the stored value back as the Cookie header. The lock and point
 * requests use that same stored cookie.
 */
package com.dalrofen.playment;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/*
 * 로그인 정보 확인 요청
 */
class MemberLoginRequest extends com.android.volley.toolbox.StringRequest {
	final LoginActivity activity;
    
    private final String appUid; 
    private final String appLang; 
    private final String memberId; 
	private final String memType; 
	
	MemberLoginRequest(LoginActivity act, int method, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener,
			String app_uid, String app_lang, String memberId, String memType) {
		
		super(method, url,  listener, errorListener);
		activity = act;
		
		this.appUid = app_uid;
		this.appLang = app_lang;
		this.memberId = memberId;
		this.memType = memType;
	}
	
	 @Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		//쿠키 수집
	    Map<String, String> responseHeaders = response.headers;
	    String rawCookies = responseHeaders.get("Set-Cookie");
	    
	    AppUtils.savePreference(LoginActivity.appContext, "cookie", rawCookies);
	    
	    // StringRequest does the body parsing, so the listener gets the reply text untouched by
	    // the cookie step.
	    return super.parseNetworkResponse(response);
	}
	 
	 
	@Override
	public Map<String, String> getHeaders() {
        Map<String,String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // The header is skipped while the stored cookie is empty, as it is before any reply has
        // been saved.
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
        bodyparams.put("app_ver", AppUtils.getAppVersion(LoginActivity.appContext));
        bodyparams.put("member_id", memberId);
        // Unlike the lock and point requests, the member values go out as member_id and mem_type
        // rather than reward fields.
        bodyparams.put("mem_type", memType);
        return bodyparams;
    }
}
