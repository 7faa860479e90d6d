/*
 * Click handler that only dismisses the settings activity's dialog and leaves the activity open.
 */
package com.dalrofen.playment;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	DismissClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
	}
}
