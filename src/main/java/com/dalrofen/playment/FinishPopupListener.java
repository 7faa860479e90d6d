/*
 * Click handler that calls finish on the activity before it dismisses the update dialog.
 */
package com.dalrofen.playment;

import android.view.View;

class FinishPopupListener implements View.OnClickListener {

    final MainActivity activity;

    FinishPopupListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.updateDialog.dismiss();
    }
}
