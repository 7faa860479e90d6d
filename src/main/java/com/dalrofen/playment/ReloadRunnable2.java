package com.dalrofen.playment;

/**
 * Reloads target.view when run, for example from a poll timer.
 */
class ReloadRunnable2 implements Runnable {
	final PollTimerTask target;

	ReloadRunnable2(PollTimerTask target) {
		this.target = target;
	}

	@Override
	public void run() {
		target.view.reload();
	}
}
