/*
 * Click handler that closes the push popup by calling dismissPopup on its PushPopupActivity, for
 * any clicked view.
 */
package com.dalrofen.playment;

import android.view.View;

class PushPopupCloseListener implements View.OnClickListener {
    final PushPopupActivity activity;

    /**
     * @brief 생성자
     * @param activity PushPopupActivity 인스턴스
     */
    PushPopupCloseListener(PushPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissPopup();
    }
}
