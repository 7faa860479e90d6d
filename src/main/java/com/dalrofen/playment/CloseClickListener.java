/*
 * Click handler that dismisses the message activity's dialog and then finishes that activity,
 * which closes the message screen.
 */
package com.dalrofen.playment;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final ShowMSGActivity activity;

	CloseClickListener(ShowMSGActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.finish();
	}
}
