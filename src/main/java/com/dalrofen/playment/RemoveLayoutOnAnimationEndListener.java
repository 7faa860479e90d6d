/*
 * Animator listener that acts when an animation ends. It can remove a given layout from the web
 * view's root layout, and it can add one to the cart badge through updateBadgeCount("add",
 * "cart"). The two constructor flags choose each action independently, so both, either or neither
 * may run.
 */
package com.dalrofen.playment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.RelativeLayout;

class RemoveLayoutOnAnimationEndListener extends AnimatorListenerAdapter {

    final DalrofenWebView webView;
    private final boolean removeLayout;
    private final RelativeLayout layout;
    private final boolean notifyCart;

    RemoveLayoutOnAnimationEndListener(DalrofenWebView webView, boolean removeLayout, RelativeLayout layout, boolean notifyCart) {
        this.webView = webView;
        this.removeLayout = removeLayout;
        this.layout = layout;
        this.notifyCart = notifyCart;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (removeLayout) {
            webView.rootLayout.removeView(layout);
        }

        if (notifyCart) {
            webView.updateBadgeCount("add", "cart");
        }
    }
}
