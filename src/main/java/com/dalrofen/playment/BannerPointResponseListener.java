/*
 * Volley success listener for the banner point request; a successful reply changes nothing in the
 * app.
 */
package com.dalrofen.playment;

import com.android.volley.Response;

/**
 * The point-check response body is not read.
 */
class BannerPointResponseListener implements Response.Listener<String>{
	
	BannerPointResponseListener(){
		
	}
	
	@Override
	public void onResponse(String response) {
		
	}
}
