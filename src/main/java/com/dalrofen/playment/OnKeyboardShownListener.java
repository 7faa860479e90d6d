/*
 * Callback that KeyboardAwareView calls when a size change suggests the keyboard has opened.
 */
package com.dalrofen.playment;

public interface OnKeyboardShownListener {
	void onKeyboardShown();
}
