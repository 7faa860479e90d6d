/*
 * Click handler that submits the login through activity.submitLogin, as the Enter key does.
 */
package com.dalrofen.playment;

import android.view.View;

class SubmitClickListener implements View.OnClickListener{
	final LoginActivity activity;
	
	SubmitClickListener(LoginActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.submitLogin();
	}
	
}
