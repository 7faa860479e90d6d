/*
 * Moves the web view's bottom menu in step with page scrolling while a finger is down. It also
 * applies the same two-swipe pull-to-refresh arming as PullDownGestureListener. onTouch updates
 * shared fields on the DalrofenWebView (currentY, lastScrollY, menuState and trackingTouch). It
 * then passes every event to the inherited gestureDetector, which is how onSwipe is reached. On
 * release, a non-empty menuState lets animateMenu finish the motion.
 */
package com.dalrofen.playment;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

class PullDownTouchListener extends SwipeTouchListener {
    final DalrofenWebView webView;

    PullDownTouchListener( final DalrofenWebView webView, Context context ) {
        super(context);
        this.webView = webView;
    }

    @Override
    public boolean onSwipe(SwipeDirection direction) {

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
        // Always false, so swipes are never reported as consumed.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action;
        boolean moved;
        action = event.getAction();

        switch( action ) {
            case MotionEvent.ACTION_DOWN: {
                webView.scrollOffset = webView.getScrollY();
                webView.trackingTouch = true;
                // Each new touch starts with no menu direction, so a tap without scrolling does
                // not animate the menu.
                webView.menuState = "";
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.performClick();
                webView.trackingTouch = false;
                if( !webView.menuState.equals("") ) {
                    webView.animateMenu();
                }
                break;
            }
            // move?
            case MotionEvent.ACTION_MOVE: {
                // position change?
                if (webView.trackingTouch && webView.expandedY > 0) {
                    // Menu tracking runs only while the finger is down and expandedY is positive.
                    moved = false;
                    float offset = webView.getScrollY();

                    // scroll down?
                    if (webView.lastScrollY < offset && webView.currentY <= (webView.expandedY + webView.menuHeight)) {
                        // move menu
                        webView.currentY += offset - webView.lastScrollY;
                        // A larger Y is lower on screen, so scrolling down pushes the menu down by
                        // the same distance. The bound is checked before adding, so one step can
                        // pass it: expandedY 500, menuHeight 100, currentY 590 and a 30px scroll
                        // give 620.
                        webView.menuState = "down";
                        moved = true;
                    }
                    // scroll up?
                    else if (webView.lastScrollY > offset && webView.currentY >= webView.expandedY) {
                        // move menu
                        webView.currentY -= ( webView.lastScrollY - offset );
                        // Scrolling up pulls the menu back toward expandedY; the clamp below keeps
                        // it from passing that value.
                        webView.menuState = "up";
                        moved = true;
                    }

                    webView.lastScrollY = offset;

                    /* Android 4.2 미만에서만 현재의 scale 값을 가져오도록 함 */
                    if( Build.VERSION.SDK_INT < 17 ) {
                        // On API 17 and above, pageScale is not refreshed here and keeps the value
                        // it already holds.
                        webView.pageScale = webView.getScale();
                    }

                    // bottom checking?
                    if( (int) offset >= (int) Math.floor( webView.getContentHeight() * webView.pageScale) - webView.getHeight() ) {
                        // hide menu
                        webView.currentY = webView.expandedY;
                        // At the page bottom the menu snaps back to expandedY, and tracking stops
                        // until the next ACTION_DOWN. Example: a content height of 1000 at scale
                        // 2.0 in an 800px-tall view gives a threshold of 1200.
                        webView.trackingTouch = false;
                        webView.menuState = "";
                        moved = true;
                    }

                    if( moved ) {
                        // currentY never stays below expandedY. Once it sits there the direction
                        // is cleared, so ACTION_UP will not animate.
                        if( webView.currentY < webView.expandedY ) {
                            webView.currentY = webView.expandedY;
                        }
                        if( webView.currentY == webView.expandedY && !webView.menuState.equals("") ) {
                            webView.menuState = "";
                        }
                        webView.adjustLayoutHeight();

                        webView.bottomMenu.setY( webView.currentY );
                        // clearAnimation drops any running menu animation so that it does not
                        // override the position just set.
                        webView.bottomMenu.clearAnimation();
                        webView.bottomMenu.requestLayout();
                    }

                }
                break;
            }
        }

        // Every event, consumed or not, also feeds the gesture detector, and the detector's result
        // is what onTouch returns.
        return gestureDetector.onTouchEvent(event);
    }
}
