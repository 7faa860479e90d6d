/*
 * Callback run after the image matrix changes from touch, pinch scaling, flings or zoom
 * animations.
 */
package com.dalrofen.playment;

public interface OnImageMatrixChangedListener {
	void onImageMatrixChanged();
}
