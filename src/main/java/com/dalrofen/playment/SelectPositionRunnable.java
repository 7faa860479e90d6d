/*
 * Runnable that clears the settings list's selected row, so no row stays highlighted after it
 * runs.
 */
package com.dalrofen.playment;

class SelectPositionRunnable implements Runnable {
	final SettingsActivity activity;

	SelectPositionRunnable(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.setSelectedPosition(-1);
	}
}
