/*
 * On a request failure, only closes the progress dialog if it is showing. No message appears and
 * the login screen stays open.
 */
package com.dalrofen.playment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginDismissErrorListener implements Response.ErrorListener{
	final LoginActivity activity;
	
	LoginDismissErrorListener(LoginActivity activity){
		this.activity = activity;
	}
	
	@Override
    public void onErrorResponse(VolleyError error) {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
	}
}
