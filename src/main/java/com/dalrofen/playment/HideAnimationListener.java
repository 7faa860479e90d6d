/*
 * Animation listener that, when the bottom menu's hide animation ends, resizes the web view's
 * layout and sets the menu's Y to the web view's expandedY.
 */
package com.dalrofen.playment;

import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {

    final DalrofenWebView webView;

    HideAnimationListener(DalrofenWebView webView) {
        this.webView = webView;

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        webView.adjustLayoutHeight();
        if(webView.bottomMenu.getY() != webView.expandedY)
            webView.bottomMenu.setY(webView.expandedY);
        // Clearing the finished animation lets the menu be drawn at the Y set above.
        webView.bottomMenu.clearAnimation();
        webView.bottomMenu.requestLayout();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
