/*
 * Reports a failed request with a long network error toast. Unlike LoginDismissErrorListener, it
 * leaves the progress dialog as it is.
 */
package com.dalrofen.playment;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginErrorListener implements Response.ErrorListener{
	final LoginActivity activity;
	
	LoginErrorListener(LoginActivity activity){
		this.activity = activity;
	}
	
	@Override
    public void onErrorResponse(VolleyError error) {
        
		Toast.makeText(LoginActivity.appContext, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
		 
	}
}
