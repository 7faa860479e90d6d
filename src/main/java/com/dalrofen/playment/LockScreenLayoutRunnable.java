/*
 * Places the lock-screen buttons: dragOffset becomes 55dp in pixels, the drag button is centred,
 * apps sits 50px from the left edge and unlock 50px from the right.
 */
package com.dalrofen.playment;

import android.util.TypedValue;

class LockScreenLayoutRunnable implements Runnable {
    final LockScreenActivity activity;

    LockScreenLayoutRunnable(LockScreenActivity activity) {
        super();
        this.activity = activity;
    }

	@Override
	public void run() {
        this.activity.dragOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, this.activity.appContext.getResources().getDisplayMetrics());
        // This changes the shared field that UnlockTouchListener uses as the drag button's resting
        // x, so a second run shifts the button again.
        this.activity.halfScreenWidth -= this.activity.dragOffset / 2;
        this.activity.dragButton.setX(this.activity.halfScreenWidth);
        this.activity.appsButton.setX(50);
        this.activity.unlockButton.setX(this.activity.screenWidth - (50 + this.activity.dragOffset));
	}
}
