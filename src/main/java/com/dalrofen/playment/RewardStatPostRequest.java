/*
 * Same form post and cookie handling as RewardPostRequest, with one extra stat_data field taken
 * from the array passed in. The stored cookie round-trips the same way: it is saved from each
 * response's Set-Cookie header and sent on later requests.
 */
package com.dalrofen.playment;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class RewardStatPostRequest extends StringRequest {
    final DalrofenWebView webView;

    private final String uid;
    private final String lang;
    private final String rewardId;
    private final String rewardType;
    /**
     * Only index 1 is sent, so the array needs at least two elements or getParams throws
     * ArrayIndexOutOfBoundsException.
     */
    private final String[] statData;

    RewardStatPostRequest( final DalrofenWebView webView, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String uid, String lang, String rewardId, String rewardType, String[] statData) {
        super( method, url, listener, errorListener );
        this.webView = webView;

        this.uid = uid;
        this.lang = lang;
        this.rewardId = rewardId;
        this.rewardType = rewardType;
        this.statData = statData;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        String mCookie = response.headers.get("Set-Cookie");
        // Uses the same "cookie" preference key as RewardPostRequest, so a reply to either request
        // replaces the other's cookie.
        AppUtils.savePreference( webView.activity, "cookie", mCookie);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        if( !AppUtils.readPreference(webView.activity, "cookie").equals("") ) {
            headers.put("Cookie", AppUtils.readPreference(webView.activity, "cookie"));
        }
        return headers;
    }

    @Override
    protected Map getParams() {
        Map params = new HashMap();
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", uid);
        params.put("app_lang", lang);
        params.put("app_os", "android" );
        params.put("app_ver", AppUtils.getAppVersion(webView.activity));
        params.put("reward_id", rewardId);
        params.put("reward_type", rewardType);
        params.put("stat_data", statData[1]);
        return params;
    }
}
