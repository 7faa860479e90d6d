/*
 * Click handler for a back control that closes the hosting activity through its
 * closeWithTransition method.
 */
package com.dalrofen.playment;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final WebviewActivity activity;

    BackClickListener(WebviewActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        activity.closeWithTransition();
    }
}
