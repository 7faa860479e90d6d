/*
 * Forwards each click to the LoginActivity it was built with. It keeps no state besides that
 * reference.
 */
package com.dalrofen.playment;

import android.view.View;

/**
 * Passes the clicked view to changeKeyboard.
 */
class LoginToggleClickListener implements View.OnClickListener{
	final LoginActivity activity;
	
	LoginToggleClickListener(LoginActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.changeKeyboard(v); 
	}
	
}
