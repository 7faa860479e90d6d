package com.dalrofen.playment;

import com.android.volley.Response;

/**
 * The point-check response body is not read.
 */
class PointResponseListener2 implements Response.Listener<String>{
	
	PointResponseListener2(){
		
	}
	
	@Override
	public void onResponse(String response) {
		
	}
}
