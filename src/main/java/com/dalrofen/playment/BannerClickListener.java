/*
 * Opens a non-empty banner URL in WebviewActivity or MainActivity, depending on fromPopview. It
 * then closes the login screen, even when the URL is empty.
 */
package com.dalrofen.playment;

import android.view.View;

class BannerClickListener implements View.OnClickListener{
	final LoginActivity activity;
	private final String bannerUrl;
	
	BannerClickListener(LoginActivity activity, String bannerUrl){
		this.activity = activity;
		this.bannerUrl = bannerUrl;
	}
	
	@Override
	public void onClick(View v) {
		if (!bannerUrl.equals("")) {
			if (activity.fromPopview) {
				
				((WebviewActivity)WebviewActivity.appContext).handleDalrofenUrl(bannerUrl);
				
			}else {
				((MainActivity)MainActivity.appContext).loadAppUrl(bannerUrl);
			}
		}
		activity.exitLogin();
	}
	
}
