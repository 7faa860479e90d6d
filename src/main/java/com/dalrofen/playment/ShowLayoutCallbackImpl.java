/*
 * Keyboard-hidden counterpart of HideLayoutCallbackImpl: when animation is enabled, it makes a
 * GONE layout visible again.
 */
package com.dalrofen.playment;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

class ShowLayoutCallbackImpl implements OnKeyboardHiddenListener {

    final MainActivity activity;
    private final boolean animate;
    private final LinearLayout layout;

    ShowLayoutCallbackImpl(MainActivity context, boolean animate, LinearLayout layout) {
        this.activity = context;
        this.animate = animate;
        this.layout = layout;
    }

    @Override
    public void onKeyboardHidden() {
        if (animate) {
            if (layout.getVisibility() == View.GONE) {
                layout.setVisibility(View.VISIBLE);
                // Below API 19 the web view's window size is also readjusted after the layout
                // returns; newer versions skip this step.
                if(Build.VERSION.SDK_INT < 19) {
                    activity.webView.adjustWindowSize();
                }
            }
        }
    }
}
