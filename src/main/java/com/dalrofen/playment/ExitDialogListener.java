/*
 * Dialog button handler that dismisses the clicked dialog and then finishes the main activity,
 * whichever button was pressed.
 */
package com.dalrofen.playment;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ExitDialogListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
