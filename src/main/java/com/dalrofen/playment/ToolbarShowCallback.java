/*
 * Keyboard callback that brings back a configured toolbar, as hidden by ToolbarHideCallback, once
 * the soft keyboard goes away.
 */
package com.dalrofen.playment;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

class ToolbarShowCallback implements OnKeyboardHiddenListener {

    final WebviewActivity activity;
    private final Boolean visible;
    private final LinearLayout toolbar;

    ToolbarShowCallback(WebviewActivity activity, Boolean visible, LinearLayout toolbar) {
        this.activity = activity;
        this.visible = visible;
        this.toolbar = toolbar;

    }

    // 입력창이 사라졌을 때 툴바 보여주기
    @Override
    public void onKeyboardHidden() {
        // Only a GONE toolbar is restored, so one set INVISIBLE stays as it is.
        if (visible && toolbar.getVisibility() == View.GONE) {
            toolbar.setVisibility(View.VISIBLE);
            // Below API 19 the web view's window size is also recomputed after the toolbar
            // returns.
            if (Build.VERSION.SDK_INT < 19)
                activity.webView.adjustWindowSize();
        }
    }
}
