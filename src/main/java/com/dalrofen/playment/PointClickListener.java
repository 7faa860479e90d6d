/*
 * Click listener that holds one SettingsActivity and hands every click of the view it is set on to
 * that activity's point handling.
 */
package com.dalrofen.playment;

import android.view.View;

class PointClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    /**
     * @brief 생성자
     * @param activity SettingsActivity 인스턴스
     */
    PointClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards clicks to onPointClicked; the view itself is not examined.
     */
    @Override
    public void onClick(View view) {
        activity.onPointClicked();
    }
}
