/*
 * Volley string request that carries a session cookie across settings requests. Each response's
 * Set-Cookie header is saved to preferences under "cookie", and each later request sends it back
 * as a Cookie header. The request also posts the app and device fields as form parameters. The
 * caller supplies the listeners and queues the request, and the body arrives as a string.
 */
package com.dalrofen.playment;

import java.util.HashMap;
import java.util.Map;

class CookieStringRequest extends com.android.volley.toolbox.StringRequest {
	final SettingsActivity activity;
	private final String appUid;
	private final String language;
	private final String deviceId;
	private final String memberId;

	CookieStringRequest(SettingsActivity activity, int method, String url, com.android.volley.Response.Listener<String> listener,
						com.android.volley.Response.ErrorListener errorListener, String appUid, String language,
						String deviceId, String memberId) {
		super(method, url, listener, errorListener);

		this.activity = activity;
		this.appUid = appUid;
		this.language = language;
		this.deviceId = deviceId;
		this.memberId = memberId;
	}

	@Override
	protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
		// The header is stored on every response, replacing the previously saved value.
		String cookie = response.headers.get("Set-Cookie");
		AppUtils.savePreference(SettingsActivity.context, "cookie", cookie);

		return super.parseNetworkResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		// add cookie
		if (!AppUtils.readPreference(SettingsActivity.context, "cookie").equals("")) {
			headers.put("Cookie", AppUtils.readPreference(SettingsActivity.context, "cookie"));
		}

		return headers;
	}

	@Override
	protected Map<String,String> getParams() {
		// For a POST or PUT, Volley form-encodes these into the body. app_ver is read from the
		// installed app each time the request is sent.
		Map<String, String> params = new HashMap<>();
		params.put("app_id", "YOUR_APP_ID");
		params.put("app_uid", appUid);
		params.put("app_os", "android");
		params.put("app_lang", language);
		params.put("app_ver", AppUtils.getAppVersion(SettingsActivity.context));
		params.put("device_id", deviceId);
		params.put("mem_id", memberId);

		return params;
	}
}
