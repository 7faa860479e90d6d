/*
 * Touch handler for the zoomable image. Each event first goes to the scale and gesture detectors,
 * and one-finger dragging then moves the matrix while the state allows it. Finally the matrix is
 * applied and the user and matrix-change listeners are called.
 */
package com.dalrofen.playment;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
	final TouchImageView view;
	private PointF lastTouch;

	TouchListener(TouchImageView view) {
		this.view = view;
		lastTouch = new PointF();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		view.scaleDetector.onTouchEvent(event);
		view.gestureDetector.onTouchEvent(event);
		PointF curr = new PointF(event.getX(), event.getY());

		// Dragging is skipped during ZOOM and ANIMATE_ZOOM, so it does not fight a pinch or a zoom
		// animation. A touch during FLING stops the fling and starts a drag.
		if (view.state == ImageTouchState.NONE
				|| view.state == ImageTouchState.DRAG
				|| view.state == ImageTouchState.FLING) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastTouch.set(curr);
					if (view.fling != null)
						view.fling.cancel();
					view.setState(ImageTouchState.DRAG);
					break;

				case MotionEvent.ACTION_MOVE:
					if (view.state == ImageTouchState.DRAG) {
						// lastTouch is updated after every move, so each delta covers one event: a
						// finger moving from x 100 to 112 gives deltaX 12.
						float deltaX = curr.x - lastTouch.x;
						float deltaY = curr.y - lastTouch.y;
						float fixTransX = view.fixDragTranslation(deltaX, view.viewWidth,
								view.getImageWidth());
						float fixTransY = view.fixDragTranslation(deltaY, view.viewHeight,
								view.getImageHeight());
						view.matrix.postTranslate(fixTransX, fixTransY);
						view.fixTranslation();
						lastTouch.set(curr.x, curr.y);
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					view.setState(ImageTouchState.NONE);
					break;
			}
		}

		view.setImageMatrix(view.matrix);

		// User-defined OnTouchListener
		if (view.userTouchListener != null) {
			// Its return value is ignored, so it cannot stop this listener from consuming the
			// event.
			view.userTouchListener.onTouch(v, event);
		}
		// notify the matrix change listener
		if (view.matrixChangedListener != null) {
			view.matrixChangedListener.onImageMatrixChanged();
		}

		// indicate event was handled
		return true;
	}
}
