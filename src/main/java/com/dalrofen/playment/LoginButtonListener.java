/*
 * Click handler that closes the login screen through exitLogin without submitting anything.
 */
package com.dalrofen.playment;

import android.view.View;

class LoginButtonListener implements View.OnClickListener{
	final LoginActivity activity;
	
	LoginButtonListener(LoginActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.exitLogin(); 
	}
	
}
