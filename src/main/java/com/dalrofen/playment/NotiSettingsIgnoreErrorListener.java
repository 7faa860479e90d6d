/*
 * Error listener bound to a NotiSettingsActivity that drops every Volley error without logging,
 * retrying or telling the user, since its body is empty.
 */
package com.dalrofen.playment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class NotiSettingsIgnoreErrorListener implements Response.ErrorListener {
    final NotiSettingsActivity activity;

    /**
     * @brief 생성자
     * @param activity NotiSettingsActivity 인스턴스
     */
    NotiSettingsIgnoreErrorListener(NotiSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
