/*
 * Gesture states of the zoomable image. NONE is idle, and double-tap zoom runs only in NONE.
 */
package com.dalrofen.playment;

enum ImageTouchState {
	NONE,
	DRAG,
	ZOOM,
	FLING,
	ANIMATE_ZOOM
}
