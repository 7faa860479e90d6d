/*
 * Volley error listener for settings requests. It takes no action, so a failed request shows
 * nothing to the user.
 */
package com.dalrofen.playment;

class ErrorResponseListener implements com.android.volley.Response.ErrorListener {
	final SettingsActivity activity;

	ErrorResponseListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
	}
}
