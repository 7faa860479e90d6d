/*
 * Handles the lock screen's slide control. Dragging the centre button far enough right unlocks,
 * and far enough left opens the app at the current banner's link; releasing anywhere else snaps it
 * back. State is shared through the activity's fields, and the result is decided on release from
 * the flags set during the last move.
 */
package com.dalrofen.playment;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

class UnlockTouchListener implements View.OnTouchListener {
    final LockScreenActivity activity;

    UnlockTouchListener(LockScreenActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // dragStartX is only taken while isVisible is true, and the flag is then cleared,
                // so later presses measure from the first press until isVisible is set again.
                if(activity.isVisible) {
                    activity.dragStartX = event.getRawX();
                    activity.isVisible = false;
                }

                activity.isDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if(activity.isDragging) {
                    activity.appsButton.setBackgroundResource(R.drawable.btn_apps_off);
                    activity.unlockButton.setBackgroundResource(R.drawable.btn_unlock_off);
                    v.setBackgroundResource(R.drawable.btn_menu_on);

                    int rawX = (int) event.getRawX();
                    // The button's new left edge is its resting x plus the finger's travel since
                    // dragStartX.
                    float leftPosition = (rawX - activity.dragStartX) + activity.halfScreenWidth;
                    // With screenWidth 1080 and dragOffset 110, unlock sits at 920, so passing 860
                    // selects unlock. Apps sits at 50, so going below 110 selects apps.
                    if(leftPosition > (activity.unlockButton.getX() - activity.dragOffset + 50)) {
                        activity.isUnlocked = true;
                        activity.unlockButton.setBackgroundResource(R.drawable.btn_unlock_on);
                        v.setVisibility(View.GONE);
                    } else if (leftPosition < (activity.appsButton.getX() + activity.dragOffset - 50)) {
                        activity.isAppsSelected = true;
                        activity.appsButton.setBackgroundResource(R.drawable.btn_apps_on);
                        v.setVisibility(View.GONE);
                    } else {
                        // Moving back between the thresholds clears both choices, so only the
                        // position at the last move before release counts.
                        activity.isAppsSelected = false;
                        activity.isUnlocked = false;
                        v.setVisibility(View.VISIBLE);
                    }

                    v.setX(leftPosition);
                }
                break;
            case MotionEvent.ACTION_UP:
                activity.isDragging = false;

                // The current banner is read before branching, so banners must hold an entry at
                // currentBanner even when the drag is simply released.
                HashMap<String, String> banner = activity.banners.get(activity.currentBanner);
                if(activity.isUnlocked) {
                    BannerManager.checkPoint(activity.appContext, banner.get("idx"));
                    activity.finish();
                } else if(activity.isAppsSelected) {
                    Intent mainIntent = new Intent(activity, MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    // Apps opens MainActivity with a bannerLink URL carrying the banner's idx as
                    // its query.
                    mainIntent.putExtra("openurl", "dalrofen://bannerLink?"+banner.get("idx"));
                    activity.startActivity(mainIntent);
                    activity.finish();
                } else {
                    activity.appsButton.setBackgroundResource(R.drawable.btn_apps);
                    activity.unlockButton.setBackgroundResource(R.drawable.btn_unlock);
                    v.setBackgroundResource(R.drawable.btn_menu);
                    v.setVisibility(View.VISIBLE);

                    activity.dragButton.setX(activity.halfScreenWidth);
                }
                break;
        }

        return true;
    }
}
