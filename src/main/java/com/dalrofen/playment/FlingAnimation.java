/*
 * Runs a fling on the zoomable image. The constructor sets the view to FLING and starts a
 * ScrollHelper fling from the matrix's current translation. run() is then posted frame by frame
 * and moves the matrix by the scroller's change since the previous frame until the scroller stops.
 * cancel() lets a new touch or fling stop it.
 */
package com.dalrofen.playment;

import android.graphics.Matrix;

class FlingAnimation implements Runnable {
	ScrollHelper scroller;
	final TouchImageView view;
	int lastX, lastY;

	FlingAnimation(TouchImageView view, int velocityX, int velocityY) {
		this.view = view;
		view.setState(ImageTouchState.FLING);
		scroller = new ScrollHelper(view, view.context);
		view.matrix.getValues(view.matrixValues);

		int startX = (int) view.matrixValues[Matrix.MTRANS_X];
		int startY = (int) view.matrixValues[Matrix.MTRANS_Y];
		int minX, maxX, minY, maxY;

		// Bounds allow travel only along an axis where the image is larger than the view. An image
		// 1500 wide in a 1080 view gives minX -420 and maxX 0, while a narrower image pins both to
		// startX.
		if (view.getImageWidth() > view.viewWidth) {
			minX = view.viewWidth - (int) view.getImageWidth();
			maxX = 0;
		}
		else {
			minX = maxX = startX;
		}

		if (view.getImageHeight() > view.viewHeight) {
			minY = view.viewHeight - (int) view.getImageHeight();
			maxY = 0;
		}
		else {
			minY = maxY = startY;
		}

		scroller.fling(startX, startY, velocityX, velocityY, minX,
				maxX, minY, maxY);
		lastX = startX;
		lastY = startY;
	}

	public void cancel() {
		if (scroller != null) {
			view.setState(ImageTouchState.NONE);
			scroller.forceFinished(true);
		}
	}

	@Override
	public void run() {
		if (view.matrixChangedListener != null) {
			view.matrixChangedListener.onImageMatrixChanged();
		}

		// Clearing the scroller here turns any later cancel() call into a no-op.
		if (scroller.isFinished()) {
			scroller = null;
			return;
		}

		if (scroller.advance()) {
			int newX = scroller.getCurrentX();
			int newY = scroller.getCurrentY();
			// Only the change since the previous frame is applied, because postTranslate adds to
			// the matrix's existing translation.
			int transX = newX - lastX;
			int transY = newY - lastY;
			lastX = newX;
			lastY = newY;
			view.matrix.postTranslate(transX, transY);
			view.fixTranslation();
			view.setImageMatrix(view.matrix);
			view.postOnNextFrame(this);
		}
	}
}
