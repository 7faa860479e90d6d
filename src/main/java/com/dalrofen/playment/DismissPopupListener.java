/*
 * Click handler that dismisses the activity's message dialog; the update dialog is left alone.
 */
package com.dalrofen.playment;

import android.view.View;

class DismissPopupListener implements View.OnClickListener {

    final MainActivity activity;

    DismissPopupListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        activity.messageDialog.dismiss();
    }
}
