/*
 * Refreshes the lock screen's time, AM/PM and date text from one shared Date, so the three views
 * never disagree at a minute boundary. The English patterns keep names fixed whatever the device
 * language.
 */
package com.dalrofen.playment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ClockUpdateRunnable implements Runnable {
    final ClockTimerTask task;

    ClockUpdateRunnable(ClockTimerTask task) {
        this.task = task;
    }

	@Override
	public void run() {
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm", Locale.ENGLISH);
		Date now = new Date();
		String strTime = sdf.format(now);
		task.activity.timeView.setText(strTime);

		sdf = new SimpleDateFormat("aa", Locale.ENGLISH);
		String ampm = sdf.format(now);
		task.activity.ampmView.setText(ampm);

		sdf = new SimpleDateFormat("EEEE, MMMM dd", Locale.ENGLISH);
		String strDate = sdf.format(now);
		task.activity.dateView.setText(strDate);
	}
}
