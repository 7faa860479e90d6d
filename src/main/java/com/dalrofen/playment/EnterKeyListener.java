/*
 * Submits the login form when Enter is released. Only that event is consumed, so key-down and all
 * other keys reach the view as usual.
 */
package com.dalrofen.playment;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener{
	final LoginActivity activity;
	
	EnterKeyListener(LoginActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
		  //Enter key pressed
		  activity.submitLogin();
		  return true;
		}
		return false;
	}
	
}
