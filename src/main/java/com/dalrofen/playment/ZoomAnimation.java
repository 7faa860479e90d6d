/*
 * Animates the image from its current zoom to a target zoom while sliding the chosen focus point
 * toward the view centre. The constructor fixes the start zoom and the focus point in bitmap
 * coordinates, then sets ANIMATE_ZOOM. run() is posted each frame and applies the zoom due at that
 * time, then resets the state to NONE once the animation completes.
 */
package com.dalrofen.playment;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

class ZoomAnimation implements Runnable {
	final TouchImageView view;
	private boolean stretch;
	private float targetZoom;
	private float startZoom;
	private PointF startPoint;
	private PointF endPoint;
	private AccelerateDecelerateInterpolator interpolator;
	private long startTime;
	private float focusX, focusY;

	ZoomAnimation(TouchImageView view, float targetZoom, float focusX, float focusY, boolean stretchImageToSuper) {
		this.view = view;
		interpolator = new AccelerateDecelerateInterpolator();
		view.setState(ImageTouchState.ANIMATE_ZOOM);
		startTime = System.currentTimeMillis();
		this.startZoom = view.currentZoom;
		this.targetZoom = targetZoom;
		stretch = stretchImageToSuper;
		// Storing the focus in bitmap coordinates keeps it pointing at the same image point as the
		// matrix changes. startPoint is where that point sits on screen at the start.
		PointF bitmapPoint = view.touchToBitmap(focusX, focusY, false);
		this.focusX = bitmapPoint.x;
		this.focusY = bitmapPoint.y;
		startPoint = view.bitmapToTouch(this.focusX, this.focusY);
		endPoint = new PointF(view.viewWidth / 2, view.viewHeight / 2);
	}

	@Override
	public void run() {
		float t = interpolate();
		double deltaScale = computeDeltaScale(t);
		view.scaleImage(deltaScale, focusX, focusY, stretch);
		translateImageToCenterTouchPosition(t);
		view.fixScaleTranslation();
		view.setImageMatrix(view.matrix);
		if (view.matrixChangedListener != null)
			view.matrixChangedListener.onImageMatrixChanged();

		if (t < 1f)
			view.postOnNextFrame(this);
		else
			view.setState(ImageTouchState.NONE);
	}

	private void translateImageToCenterTouchPosition(float t) {
		// The focus point's screen target moves linearly from startPoint to endPoint with t. The
		// matrix is shifted by whatever gap remains after scaling.
		float targetX = startPoint.x + t * (endPoint.x - startPoint.x);
		float targetY = startPoint.y + t * (endPoint.y - startPoint.y);
		PointF curr = view.bitmapToTouch(focusX, focusY);
		view.matrix.postTranslate(targetX - curr.x, targetY - curr.y);
	}

	// animation runs for 500 ms
	private float interpolate() {
		long currTime = System.currentTimeMillis();
		// Elapsed time is capped at 1, so the final frame lands exactly on targetZoom. For
		// example, 250 ms gives 0.5, which this interpolator maps to 0.5.
		float elapsed = (currTime - startTime) / 500f;
		elapsed = Math.min(1f, elapsed);
		return interpolator.getInterpolation(elapsed);
	}

	private double computeDeltaScale(float t) {
		// Returns a factor relative to the current zoom, so that repeated scaling reaches the zoom
		// due at t. Going from 1 to 3, t 0.5 calls for 2, and with the current zoom at 1.5 the
		// factor is about 1.33.
		return (double) (startZoom + (targetZoom - startZoom) * t) / view.currentZoom;
	}
}
