/*
 * Feeds every touch on its view to the activity's gestureDetector and returns true, so the view
 * keeps the whole gesture, from down through up, which fling detection needs.
 */
package com.dalrofen.playment;

import android.view.MotionEvent;
import android.view.View;

class LockScreenTouchListener implements View.OnTouchListener {
    final LockScreenActivity activity;

    LockScreenTouchListener(LockScreenActivity activity) {
        super();
        this.activity = activity;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        this.activity.gestureDetector.onTouchEvent(event);
		return true;
	}
}
