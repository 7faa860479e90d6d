/*
 * Runnable that empties the splash layout and removes it from the body layout, reaching the
 * activity through the animation listener.
 */
package com.dalrofen.playment;

class RemoveViewRunnable implements Runnable {

    final StatusBarAnimationListener task;

    RemoveViewRunnable(StatusBarAnimationListener task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.splashLayout.removeAllViews();
        task.activity.bodyLayout.removeView(task.activity.splashLayout);
    }
}
