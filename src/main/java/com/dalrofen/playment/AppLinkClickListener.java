/*
 * Click handler for an app entry in the settings dialog. It opens a store page for the stored
 * package id through whichever activity handles ACTION_VIEW, then dismisses the settings
 * activity's dialog.
 */
package com.dalrofen.playment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class AppLinkClickListener implements View.OnClickListener {
	final SettingsActivity activity;
	private final String packageId;

	AppLinkClickListener(SettingsActivity activity, String packageId) {
		this.activity = activity;
		this.packageId = packageId;
	}

	@Override
	public void onClick(View v) {
		if (packageId.equals("dalrofen")) {
			Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://market.example/market/?id=YOUR_APP_ID")
			);
			activity.startActivity(intent);
		}
		else {
			Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageId)
			);
			activity.startActivity(intent);
		}

		activity.dialog.dismiss();
	}
}
