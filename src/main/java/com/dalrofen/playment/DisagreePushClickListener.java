/*
 * Click handler that records the user's refusal of push notifications with the date, reports the
 * state through the main activity and closes the push dialog.
 */
package com.dalrofen.playment;

import android.content.SharedPreferences;
import android.view.View;

class DisagreePushClickListener implements View.OnClickListener {


    final DalrofenWebView webView;
    private final SharedPreferences.Editor editor;
    private final String date;

    DisagreePushClickListener(DalrofenWebView webView, SharedPreferences.Editor editor, String date) {
        this.webView = webView;
        this.editor = editor;
        this.date = date;

    }

    @Override
    public void onClick(View v) {
        // 푸시 동의에 대한 정보 저장
        editor.putString("pushAgreeCheckDate", date);
        // Only pushEnable is cleared; ps1, ps2 and ps4 keep whatever values they already had.
        editor.putBoolean("pushEnable", false);
        // commit stores synchronously before sendPushState is called.
        editor.commit();
        ((MainActivity) MainActivity.appContext).sendPushState();
        webView.pushDialog.dismiss();
    }
}
