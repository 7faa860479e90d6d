/*
 * Receives a downloaded banner bitmap and passes it to BannerManager.saveBannerImage, with the URL
 * and index it was requested for.
 */
package com.dalrofen.playment;

import android.graphics.Bitmap;

import com.android.volley.Response;

class BannerImageListener implements Response.Listener<Bitmap>{
	private final String bannerUrl;
	private final String bannerIndex;
	
	BannerImageListener(String url, String index){
		this.bannerUrl = url;
		this.bannerIndex = index;
	}
	
	@Override
	public void onResponse(Bitmap response) {
		BannerManager.saveBannerImage(response, bannerUrl, bannerIndex);
	}
	
}
