/*
 * Turns a fling into a swipe: the start and end points go to the owning SwipeTouchListener's
 * detectSwipe, and onSwipe's result is returned to tell the detector whether the fling was
 * consumed.
 */
package com.dalrofen.playment;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SwipeTouchListener owner;

    /**
     * @brief 생성자
     * @param touchListener SwipeTouchListener 인스턴스
     */
    SwipeGestureListener(SwipeTouchListener touchListener) {
        owner = touchListener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // e1 is the down event that began the fling and e2 the move event that ended it.
        float e1X = e1.getX();
        float e1Y = e1.getY();

        float e2X = e2.getX();
        float e2Y = e2.getY();

        SwipeDirection direction = owner.detectSwipe(e1X, e1Y, e2X, e2Y);

        return owner.onSwipe(direction);
    }
}
