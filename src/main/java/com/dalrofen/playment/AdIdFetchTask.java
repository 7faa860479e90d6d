/*
 * Looks up the device's advertising ID on a background thread and saves it to the app's private
 * preferences on the UI thread. doInBackground calls fetchAdId, and AsyncTask hands its string
 * result to onPostExecute, which passes it to storeAdId.
 */
package com.dalrofen.playment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * AdIdFetchTask - 광고 ID 조회 및 저장
 */
class AdIdFetchTask extends AsyncTask {
    final MainActivity activity;

    /**
     * @brief 생성자
     * @param activity MainActivity 인스턴스
     */
    AdIdFetchTask(MainActivity activity) {
        this.activity = activity;
    }

    protected String fetchAdId(String... params) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        String adId = "";
        // Any caught lookup failure leaves adInfo null, and a user who limited ad tracking is
        // skipped too, so both cases return the empty string instead of an ID.
        if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
            adId = adInfo.getId();
        }

        return adId;
    }

    protected void storeAdId(String adId) {
        // An empty result means no usable ID, so nothing is written and any value stored under
        // app_gaid earlier is kept.
        if (!adId.equals("")) {
            SharedPreferences.Editor ed = activity.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE).edit();
            ed.putString("app_gaid", adId);
            // commit writes synchronously on the calling thread, which here is the UI thread
            // because onPostExecute runs there.
            ed.commit();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Call fetchAdId(String...); the params are not read
        return fetchAdId();
    }

    @Override
    protected void onPostExecute(Object result) {
        // Call storeAdId(String) with cast
        storeAdId((String) result);
    }
}
