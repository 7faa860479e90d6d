/*
 * Keyboard callback that hides the activity's toolbar when the soft keyboard appears, but only if
 * the toolbar is configured as visible.
 */
package com.dalrofen.playment;

import android.view.View;
import android.widget.LinearLayout;

class ToolbarHideCallback implements OnKeyboardShownListener {

    final WebviewActivity activity;
    private final Boolean visible;
    private final LinearLayout toolbar;

    ToolbarHideCallback(WebviewActivity activity, Boolean visible, LinearLayout toolbar) {
        this.activity = activity;
        this.visible = visible;
        this.toolbar = toolbar;

    }

    // 입력창이 보여졌을 때 툴바 숨기기
    @Override
    public void onKeyboardShown() {
        // Checking the current visibility means a toolbar that is already hidden is left alone.
        if (visible && toolbar.getVisibility() == View.VISIBLE)
            toolbar.setVisibility(View.GONE);
    }
}
