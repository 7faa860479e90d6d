/*
 * Detects vertical flings on the lock screen and steps the banner flipper: upward goes to the next
 * banner and downward to the previous, both wrapping around. currentBanner is kept in step with
 * the flipper by hand because UnlockTouchListener reads the banner at that index.
 */
package com.dalrofen.playment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

@SuppressWarnings("ConstantConditions")
class PageFlingListener extends GestureDetector.SimpleOnGestureListener {

    final LockScreenActivity activity;

    PageFlingListener(LockScreenActivity activity) {
        super();
        this.activity = activity;
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		try {

			// upward swipe
			if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200) {
				// Wraps from the last banner to the first: with bannerCount 3, index 2 becomes 0.
				if(activity.currentBanner >= activity.bannerCount - 1) {
                    activity.currentBanner = 0;
                } else {
                    activity.currentBanner += 1;
                }

				activity.bannerFlipper.setInAnimation(AnimationUtils.loadAnimation(activity.appContext, R.anim.down_in));
                activity.bannerFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity.appContext, R.anim.down_out));
                activity.bannerFlipper.getInAnimation().setAnimationListener(activity.animationListener);
                activity.bannerFlipper.showNext();
				return true;

				// downward swipe
			} else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 200) {
                // Wraps from the first banner to the last: index 0 becomes bannerCount - 1.
                if(activity.currentBanner == 0) {
                    activity.currentBanner = activity.bannerCount - 1;
                } else {
                    activity.currentBanner -= 1;
                }

                activity.bannerFlipper.setInAnimation(AnimationUtils.loadAnimation(activity.appContext, R.anim.up_in));
                activity.bannerFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity.appContext, R.anim.up_out));
                activity.bannerFlipper.getInAnimation().setAnimationListener(activity.animationListener);
                activity.bannerFlipper.showPrevious();
				return true;
			}

		} catch (Exception e) {
            // Any failure is printed and the fling is reported as unhandled.
            e.printStackTrace();
		}
		return false;
	}

}
