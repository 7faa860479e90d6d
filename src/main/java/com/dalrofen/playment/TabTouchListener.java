/*
 * Touch listener for bottom tab buttons that swaps each button's background between pressed and
 * normal drawables looked up by name, and fires the button's click on release.
 */
package com.dalrofen.playment;

import android.view.MotionEvent;
import android.view.View;

class TabTouchListener implements View.OnTouchListener {


    final DalrofenWebView webView;
    private final String tabPrefix;
    private final String normalSuffix;
    private final String pressedSuffix;

    /**
     * Arguments come pressed suffix first, then normal suffix, the reverse of the field order.
     */
    TabTouchListener(DalrofenWebView webView, String tabPrefix, String pressedSuffix, String normalSuffix) {
        this.webView = webView;
        this.tabPrefix = tabPrefix;
        this.normalSuffix = normalSuffix;
        this.pressedSuffix = pressedSuffix;

    }

    // Tab 이동
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The name is tab_, the prefix, an underscore, the view's String tag and the
                // suffix; prefix home, tag 2 and suffix _on give tab_home_2_on. getIdentifier
                // returns 0 when no drawable has that name.
                view.setBackgroundResource(webView.activity.getResources().getIdentifier("tab_" + tabPrefix + "_" + (String) view.getTag() + pressedSuffix, "drawable", webView.activity.getPackageName()));
                break;

            case MotionEvent.ACTION_UP:
                view.performClick();
                view.setBackgroundResource(webView.activity.getResources().getIdentifier("tab_" + tabPrefix + "_" + (String) view.getTag() + normalSuffix, "drawable", webView.activity.getPackageName()));
                break;

            default:
                break;
        }
        // Returning true consumes the whole gesture, so the click listener runs only through the
        // performClick call on ACTION_UP.
        return true;
    }
}
