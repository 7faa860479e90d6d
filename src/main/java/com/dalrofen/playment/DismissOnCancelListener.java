/*
 * Cancel handler attached to the popup's progress dialog; it dismisses the dialog when it is
 * cancelled.
 */
package com.dalrofen.playment;

import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final DalrofenWebChromeClient chromeClient;

    DismissOnCancelListener(DalrofenWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    public void onCancel(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }
}
