/*
 * Click handler that calls confirmNotice on its NoticeActivity for any click, whatever view was
 * tapped.
 */
package com.dalrofen.playment;

import android.view.View;

class NoticeButtonListener implements View.OnClickListener {
    final NoticeActivity activity;

    /**
     * @brief 생성자
     * @param activity NoticeActivity 인스턴스
     */
    NoticeButtonListener(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmNotice();
    }
}
