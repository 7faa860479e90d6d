/*
 * Switch listener for the push and lock rows. It acts only when the switch's new state differs
 * from the row's "on" flag, so programmatic setChecked calls that match the flag do nothing. Push
 * can be turned on here but not off: turning it off is reverted, and notification settings open
 * instead.
 */
package com.dalrofen.playment;

import android.widget.CompoundButton;

import java.util.HashMap;

class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsListAdapter adapter;
	private final int position;
	private final String type;

	SwitchCheckedListener(SettingsListAdapter adapter, int position, String type) {
		this.adapter = adapter;
		this.position = position;
		this.type = type;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if ((((String) ((HashMap) adapter.items.get(position)).get("on")).equals("1") && !isChecked)
			|| (((String) ((HashMap) adapter.items.get(position)).get("on")).equals("0") && isChecked)) {
			if (type.equals("push")) {
				if (!isChecked) {
					if (((String) ((HashMap) adapter.items.get(position)).get("on")).equals("1")) {
						// Re-checking the switch calls this listener again. The state now matches
						// "on", so that second call returns without acting.
						buttonView.setChecked(true);

						((SettingsActivity) SettingsActivity.context).openNotiSettings();
					}
				}
				else {
					adapter.updatePushSetting(position, isChecked);
				}
			} else if (type.equals("lock")) {
				adapter.updateLockSetting(position, isChecked);
			}
		}
	}
}
