/*
 * Handles taps, long presses and flings on the zoomable image. It forwards to the view's optional
 * double-tap listener and starts ZoomAnimation or FlingAnimation runnables, which the view posts
 * frame by frame.
 */
package com.dalrofen.playment;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final TouchImageView view;

	GestureListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		boolean consumed = false;

		if (view.doubleTapListener != null) {
			consumed = view.doubleTapListener.onDoubleTap(e);
		}

		// Zoom toggles only while no other gesture or animation is running. It goes to maxZoom
		// only from exactly minZoom, so a zoom of 1.7 with min 1 and max 3 goes back to 1.
		if (view.state == ImageTouchState.NONE) {
			float targetZoom = (view.currentZoom == view.minZoom) ? view.maxZoom : view.minZoom;
			ZoomAnimation doubleTap = new ZoomAnimation(view, targetZoom, e.getX(),
					e.getY(), false);
			view.postOnNextFrame(doubleTap);
			consumed = true;
		}

		return consumed;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return view.doubleTapListener != null &&
				view.doubleTapListener.onDoubleTapEvent(e);
	}

    @Override
    public void onLongPress(MotionEvent e) {
        view.performLongClick();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // The running fling is stopped first, so two flings do not both move the matrix.
        if (view.fling != null)
            view.fling.cancel();
        view.fling = new FlingAnimation(view, (int) velocityX, (int) velocityY);
        view.postOnNextFrame(view.fling);
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A set double-tap listener takes over single taps entirely; otherwise the view's own
        // click handling runs.
        if (view.doubleTapListener != null) {
            return view.doubleTapListener.onSingleTapConfirmed(e);
        }

        return view.performClick();
    }
}
