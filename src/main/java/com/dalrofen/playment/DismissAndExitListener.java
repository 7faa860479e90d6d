/*
 * Click handler that dismisses the update dialog first and then finishes the main activity.
 */
package com.dalrofen.playment;

import android.view.View;

class DismissAndExitListener implements View.OnClickListener {

    final MainActivity activity;

    DismissAndExitListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        activity.updateDialog.dismiss();
        activity.finish();
    }
}
