/*
 * Callback that KeyboardAwareView calls when a size change suggests the keyboard has closed.
 */
package com.dalrofen.playment;

public interface OnKeyboardHiddenListener {
	void onKeyboardHidden();
}
