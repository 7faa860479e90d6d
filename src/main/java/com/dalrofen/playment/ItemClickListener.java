/*
 * Click handler for the sub-menu under the push row. While that row is on, it highlights the
 * clicked view and opens notification settings through the settings activity.
 */
package com.dalrofen.playment;

import android.graphics.Color;
import android.view.View;

import java.util.HashMap;

class ItemClickListener implements View.OnClickListener {
	final SettingsListAdapter adapter;

	ItemClickListener(SettingsListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The tag holds the row position as a string, set by SettingsListAdapter.getView.
		String tag = (String) v.getTag();
		if (((String) ((HashMap) adapter.items.get(Integer.parseInt(tag))).get("on")).equals("1")) {
			// An empty highlightColor falls back to the light gray resource; otherwise a string
			// such as "#FFEEEE" is parsed.
			v.setBackgroundColor(adapter.highlightColor.equals("") ? adapter.context.getResources().getColor(R.color.bg_lightgray) : Color.parseColor(adapter.highlightColor));
			((SettingsActivity) SettingsActivity.context).openNotiSettings();
		}
	}
}
