/*
 * Ignores banner image download failures, so neither the banner file nor its stored URL changes.
 */
package com.dalrofen.playment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class BannerImageErrorListener implements Response.ErrorListener{
	
	@Override
	public void onErrorResponse(VolleyError error) {
        
	}
}
