/*
 * Form POST that asks the server for lock data. Like the other requests here, it stores each
 * reply's Set-Cookie header in the shared "cookie" preference and sends the stored value back as
 * the Cookie header. All its preference reads and the app version go through
 * BannerManager.context, so that context must be set before the request is queued.
 */
package com.dalrofen.playment;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

class LockCheckRequest extends com.android.volley.toolbox.StringRequest{
    
    private final String appUid; 
    private final String appLang; 
    private final String rewardId; 
    private final String rewardType; 
	
	LockCheckRequest(int method, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener,
			String app_uid, String app_lang, String reward_id, String reward_type) {
		
		super(method, url,  listener, errorListener);
		
		this.appUid = app_uid;
		this.appLang = app_lang;
		this.rewardId = reward_id;
		this.rewardType = reward_type;
	}
	
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Map<String, String> responseHeaders = response.headers;
        String rawCookies = responseHeaders.get("Set-Cookie");
        
        AppUtils.savePreference(BannerManager.context, "cookie", rawCookies);
        
        return super.parseNetworkResponse(response);
    }
    
    
    @Override
    public Map<String, String> getHeaders() {
        Map<String,String> headers = new HashMap<String, String>();
        
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // The Cookie header is left out while the stored cookie is empty, as it is before any
        // reply.
        if (!AppUtils.readPreference(BannerManager.context, "cookie").equals("")) {
            headers.put("Cookie", AppUtils.readPreference(BannerManager.context, "cookie"));
        }
        
        return headers;
    }
    
    
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> bodyparams = new HashMap<String, String>();
        
        // app_id is a fixed value, unlike the per-device app_uid.
        bodyparams.put("app_id", "YOUR_APP_ID");
        bodyparams.put("app_uid", appUid);
        bodyparams.put("app_os", "android");
        bodyparams.put("app_lang", appLang);
        bodyparams.put("app_ver", AppUtils.getAppVersion(BannerManager.context));
        // BannerManager puts the member id and member type into these two reward fields.
        bodyparams.put("reward_id", rewardId);
        bodyparams.put("reward_type", rewardType);
        return bodyparams;
    }
}
