/*
 * Dialog button handler that closes the dialog and finishes the main activity; the pressed button
 * is not checked.
 */
package com.dalrofen.playment;

import android.content.DialogInterface;

class ExitPromptListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ExitPromptListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
