/*
 * Click handler that closes the notification settings screen by calling closeSettings on its
 * NotiSettingsActivity, whatever view was clicked.
 */
package com.dalrofen.playment;

import android.view.View;

class NotiSettingsButtonListener implements View.OnClickListener {
    final NotiSettingsActivity activity;

    /**
     * @brief 생성자
     * @param activity NotiSettingsActivity 인스턴스
     */
    NotiSettingsButtonListener(NotiSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeSettings();
    }
}
