/*
 * Keyboard-shown callback that, when animation is enabled, hides the given layout by setting it to
 * GONE.
 */
package com.dalrofen.playment;

import android.view.View;
import android.widget.LinearLayout;

class HideLayoutCallbackImpl implements OnKeyboardShownListener {

    final MainActivity activity;
    private final boolean animate;
    private final LinearLayout layout;

    HideLayoutCallbackImpl(MainActivity context, boolean animate, LinearLayout layout) {
        this.activity = context;
        this.animate = animate;
        this.layout = layout;
    }

    @Override
    public void onKeyboardShown() {
        if (animate) {
            // Only a visible layout changes; an INVISIBLE or already GONE one stays as it is, and
            // ShowLayoutCallbackImpl restores GONE layouts.
            if (layout.getVisibility() == View.VISIBLE) {
                layout.setVisibility(View.GONE);
            }
        }
    }
}
