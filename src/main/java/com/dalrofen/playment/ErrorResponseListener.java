package com.dalrofen.playment;

/**
 * Failures are ignored: no toast and no retry.
 */
class ErrorResponseListener implements com.android.volley.x {
	final SettingsActivity activity;

	ErrorResponseListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.android.volley.ad error) {
	}
}
