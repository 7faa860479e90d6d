/*
 * Click listener bound to one SettingsActivity; whatever view it is set on acts as that activity's
 * close control.
 */
package com.dalrofen.playment;

import android.view.View;

class SettingsCloseClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    /**
     * @brief 생성자
     * @param activity SettingsActivity 인스턴스
     */
    SettingsCloseClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Any click on the attached view closes the settings activity.
     */
    @Override
    public void onClick(View v) {
        activity.closeActivity();
    }
}
