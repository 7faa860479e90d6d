/*
 * Volley error listener for notification settings requests whose onErrorResponse is empty, so this
 * listener leaves the screen and stored settings as they were when a request fails.
 */
package com.dalrofen.playment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class NotiSettingsErrorListener implements Response.ErrorListener {
    final NotiSettingsActivity activity;

    /**
     * @brief 생성자
     * @param activity NotiSettingsActivity 인스턴스
     */
    NotiSettingsErrorListener(NotiSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
