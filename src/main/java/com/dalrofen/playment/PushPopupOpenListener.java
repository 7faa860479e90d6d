/*
 * Opens the push's target in MainActivity and then closes the popup.
 */
package com.dalrofen.playment;

import android.content.Intent;
import android.view.View;

class PushPopupOpenListener implements View.OnClickListener {
    final PushPopupActivity activity;
    private final String url;
    private final String openType;
    private final String checkIdx;

    /**
     * @brief 생성자
     * @param activity PushPopupActivity 인스턴스
     * @param url URL
     * @param openType 오픈 타입
     * @param checkIdx 체크 인덱스
     */
    PushPopupOpenListener(PushPopupActivity activity, String url, String openType, String checkIdx) {
        this.activity = activity;
        this.url = url;
        this.openType = openType;
        this.checkIdx = checkIdx;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // The url, open type and check index travel under the keys openurl, openType and
        // pushCheckIdx, so the receiving activity must read the same names.
        intent.putExtra("openurl", url);
        intent.putExtra("openType", openType);
        intent.putExtra("pushCheckIdx", checkIdx);
        activity.startActivity(intent);
        // dismissPopup is called only after startActivity has been called with this activity as
        // the context.
        activity.dismissPopup();
    }
}
