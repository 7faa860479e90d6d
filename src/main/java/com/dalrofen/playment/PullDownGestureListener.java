/*
 * Enables pull-to-refresh only on the second downward swipe in a row while the page is at the top.
 * The first such swipe sets webView.pullDownArmed; the second enables refreshLayout and shows a
 * hint toast.
 */
package com.dalrofen.playment;

import android.content.Context;
import android.widget.Toast;

class PullDownGestureListener extends SwipeTouchListener {
    final DalrofenWebView webView;

    PullDownGestureListener(final DalrofenWebView webView, Context context) {
        super(context);
        this.webView = webView;
    }

    @Override
    public boolean onSwipe(SwipeDirection direction) {
        boolean result = false;

        // Any other swipe, or a swipe while scrolled down, disarms and disables refresh. onSwipe
        // always returns false.
        if (AppUtils.PULL_DOWN_REFRESH && direction == SwipeDirection.down && webView.getScrollY() <= 0) {
            if( !webView.pullDownArmed ) {
                webView.pullDownArmed = true;
            }
            else {
                webView.refreshLayout.setEnabled(true);
                Toast.makeText(webView.activity, webView.activity.getString(R.string.pull_down), Toast.LENGTH_SHORT).show();
            }
        } else {
            webView.pullDownArmed = false;
            webView.refreshLayout.setEnabled(false);
        }

        return result;
    }

}
