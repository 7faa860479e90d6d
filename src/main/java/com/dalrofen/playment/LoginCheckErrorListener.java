/*
 * Shows the network error text as a long toast when its request fails. The text comes from the
 * activity, but the toast uses LoginActivity.appContext.
 */
package com.dalrofen.playment;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginCheckErrorListener implements Response.ErrorListener{
	final LoginActivity activity;
	
	LoginCheckErrorListener(LoginActivity activity){
		this.activity = activity;
	}
	
	 @Override
	 public void onErrorResponse(VolleyError error) {
         Toast.makeText(LoginActivity.appContext, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}
}
