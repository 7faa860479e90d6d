package com.dalrofen.playment;

/**
 * Advances target.view's progress bar when run, from the progress timer.
 */
class ReloadRunnable2 implements Runnable {
	final PollTimerTask target;

	ReloadRunnable2(PollTimerTask target) {
		this.target = target;
	}

	@Override
	public void run() {
		target.view.advanceProgress();
	}
}
