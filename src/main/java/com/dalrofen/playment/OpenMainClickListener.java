/*
 * Click handler that opens MainActivity, then dismisses the dialog and finishes the message
 * activity. The message's URL, open type and push check index go along as extras.
 */
package com.dalrofen.playment;

import android.content.Intent;
import android.view.View;

class OpenMainClickListener implements View.OnClickListener {
	final ShowMSGActivity activity;

	OpenMainClickListener(ShowMSGActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The extras are read from the message activity's fields at the moment of the click.
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("openurl", activity.openUrl);
		intent.putExtra("openType", activity.openType);
		intent.putExtra("pushCheckIdx", activity.pushCheckIndex);
		activity.startActivity(intent);

		activity.dialog.dismiss();
		activity.finish();
	}
}
