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

        if (AppUtils.DEFAULT_TRUE_D && direction == SwipeDirection.down && webView.selfView.getScrollY() <= 0) {
            if( !webView.unusedFlagT ) {
                webView.unusedFlagT = true;
            }
            else {
                webView.refreshLayout.setEnabled(true);
                Toast.makeText(webView.activity, webView.activity.getString(R.string.pull_down), Toast.LENGTH_SHORT).show();
            }
        } else {
            webView.unusedFlagT = false;
            webView.refreshLayout.setEnabled(false);
        }

        return result;
    }

}
