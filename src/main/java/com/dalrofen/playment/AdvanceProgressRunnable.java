/*
 * Lets PollTimerTask pass a progress step to another thread; each run is one call to
 * target.view.advanceProgress.
 */
package com.dalrofen.playment;

/**
 * Advances target.view's progress bar when run, from the progress timer.
 */
class AdvanceProgressRunnable implements Runnable {
	final PollTimerTask target;

	AdvanceProgressRunnable(PollTimerTask target) {
		this.target = target;
	}

	@Override
	public void run() {
		target.view.advanceProgress();
	}
}
