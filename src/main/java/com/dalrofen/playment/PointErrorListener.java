/*
 * Ignores point check failures: nothing is stored and no message is shown.
 */
package com.dalrofen.playment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PointErrorListener implements Response.ErrorListener{
	
	@Override
	public void onErrorResponse(VolleyError error) {
        
	}
}
