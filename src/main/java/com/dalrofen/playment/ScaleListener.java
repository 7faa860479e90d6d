/*
 * Pinch handler for the zoomable image. It holds the view in ZOOM while the pinch lasts and scales
 * around the pinch focus on each step. When the pinch ends outside the zoom limits, it animates
 * back inside them.
 */
package com.dalrofen.playment;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final TouchImageView view;

	ScaleListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		view.setState(ImageTouchState.ZOOM);
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		view.scaleImage(detector.getScaleFactor(),
				detector.getFocusX(), detector.getFocusY(), true);

		if (view.matrixChangedListener != null)
			view.matrixChangedListener.onImageMatrixChanged();

		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		super.onScaleEnd(detector);
		// The state goes to NONE first; a ZoomAnimation created below then switches it to
		// ANIMATE_ZOOM.
		view.setState(ImageTouchState.NONE);

		float targetZoom = view.currentZoom;
		boolean animateToZoomBoundary = false;
		// A pinch ending at 3.4 with maxZoom 3 animates to 3 about the view centre. A zoom that
		// ends within the limits stays as it is.
		if (view.currentZoom > view.maxZoom) {
			targetZoom = view.maxZoom;
			animateToZoomBoundary = true;

		}
		else if (view.currentZoom < view.minZoom) {
			targetZoom = view.minZoom;
			animateToZoomBoundary = true;
		}

		if (animateToZoomBoundary) {
			ZoomAnimation animation = new ZoomAnimation(view, targetZoom, view.viewWidth / 2,
					view.viewHeight / 2, true);
			view.postOnNextFrame(animation);
		}
	}
}
