/*
 * Ignores lock check failures, so no reply is stored and no banner sync follows.
 */
package com.dalrofen.playment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LockErrorListener implements Response.ErrorListener{
	
	@Override
	public void onErrorResponse(VolleyError error) {
        
	}
}
