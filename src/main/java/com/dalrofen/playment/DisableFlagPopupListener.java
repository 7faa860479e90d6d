/*
 * Click handler that clears the web view's popupOpen flag and then dismisses the activity's update
 * dialog.
 */
package com.dalrofen.playment;

import android.view.View;

class DisableFlagPopupListener implements View.OnClickListener {

    final MainActivity activity;

    DisableFlagPopupListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        activity.webView.popupOpen = false;
        activity.updateDialog.dismiss();
    }
}
