package com.dalrofen.playment;

import android.content.DialogInterface;

/**
 * Dialog button that exits the app.
 */
class ExitDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ExitDialogListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // The dialog is dismissed before the activity finishes.
        arg0.dismiss();
        activity.finish();
    }
}
