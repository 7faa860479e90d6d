/*
 * Timer callback that hands each tick to the lock screen's uiHandler, so ClockUpdateRunnable
 * updates the clock views on that handler's thread.
 */
package com.dalrofen.playment;

import java.util.TimerTask;

class ClockTimerTask extends TimerTask {
    final LockScreenActivity activity;

    ClockTimerTask(LockScreenActivity activity) {
        super();
        this.activity = activity;
    }


	@Override
	public void run() {
        this.activity.uiHandler.post(new ClockUpdateRunnable(this));
	}
}
