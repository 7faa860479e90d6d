/*
 * Click handler that records the user's consent to push notifications in shared preferences,
 * reports the new state through the main activity and closes the web view's push consent dialog.
 */
package com.dalrofen.playment;

import android.content.SharedPreferences;
import android.view.View;

class AgreePushClickListener implements View.OnClickListener {


    final DalrofenWebView webView;
    private final SharedPreferences.Editor editor;
    private final String date;

    AgreePushClickListener(DalrofenWebView webView, SharedPreferences.Editor editor, String date) {
        this.webView = webView;
        this.editor = editor;
        this.date = date;

    }

    @Override
    public void onClick(View v) {
        // 푸시 동의에 대한 정보 저장
        editor.putString("pushAgreeCheckDate", date);
        // Agreeing turns on the overall pushEnable flag and the ps1, ps2 and ps4 flags together.
        editor.putBoolean("pushEnable", true);
        editor.putBoolean("ps1", true);
        editor.putBoolean("ps2", true);
        editor.putBoolean("ps4", true);
        // commit writes synchronously, so the values are stored before sendPushState is called.
        editor.commit();
        ((MainActivity) MainActivity.appContext).sendPushState();
        webView.pushDialog.dismiss();
    }
}
