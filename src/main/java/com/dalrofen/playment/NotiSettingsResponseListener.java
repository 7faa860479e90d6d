/*
 * Passes a successful settings response to NotiSettingsActivity.applyPushSettings as a string.
 */
package com.dalrofen.playment;

import com.android.volley.Response;

class NotiSettingsResponseListener implements Response.Listener {
    final NotiSettingsActivity activity;

    /**
     * @brief 생성자
     * @param activity NotiSettingsActivity 인스턴스
     */
    NotiSettingsResponseListener(NotiSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        this.handleResult((String) response);
    }

    public void handleResult(String result) {
        // An empty body counts as no data, so applyPushSettings is skipped and the current
        // settings stay as they are.
        if (!result.equals("")) {
            activity.applyPushSettings(result);
        }
    }
}
