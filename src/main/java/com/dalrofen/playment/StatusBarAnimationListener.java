/*
 * Animation listener that, when the splash animation ends, removes the splash layout and then
 * colors the status bar from colors[0]. Start and repeat events are ignored.
 */
package com.dalrofen.playment;

import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class StatusBarAnimationListener implements AnimationListener {

    final MainActivity activity;
    private final String[] colors;

    StatusBarAnimationListener(MainActivity context, String[] colors) {
        this.activity = context;
        this.colors = colors;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // At API 15 and below, removal is posted to a Handler so it runs after this callback
        // returns; newer versions remove the views at once.
        if(Build.VERSION.SDK_INT <= 15) {
            Handler handler = new Handler();
            handler.post(new RemoveViewRunnable(this));
        } else {
            activity.splashLayout.removeAllViews();
            activity.bodyLayout.removeView(activity.splashLayout);
        }

        // Status bar coloring needs API 21 or higher; colors[0] must be a string that
        // Color.parseColor accepts, such as #RRGGBB, or it throws.
        if(Build.VERSION.SDK_INT >= 21) {
            // 상태바 배경색을 설정합니다.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.parseColor(colors[0]));

            // 안드로이드 마쉬멜로 이상 노트바 아이콘 색 반전
            if(Build.VERSION.SDK_INT >= 23) {
                // Applied only when isDarkColor rejects colors[0]. OR-ing keeps the existing
                // flags.
                if(!AppUtils.isDarkColor(colors[0])) {
                    int flags = activity.bodyLayout.getSystemUiVisibility();
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    activity.bodyLayout.setSystemUiVisibility(flags);
                }
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
