/*
 * Click handler that only dismisses the activity's update dialog and leaves the activity running.
 */
package com.dalrofen.playment;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {

    final MainActivity activity;

    DismissDialogListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        activity.updateDialog.dismiss();
    }

}
