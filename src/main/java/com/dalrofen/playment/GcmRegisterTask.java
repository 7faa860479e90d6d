/*
 * Registers the device for Google Cloud Messaging off the main thread and stores the returned
 * registration id as the device id. It then continues the activity's splash-to-page flow on the
 * main thread through onPostExecute.
 */
package com.dalrofen.playment;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class GcmRegisterTask extends AsyncTask<Void, Integer, String> {

    final MainActivity activity;

    GcmRegisterTask(MainActivity context) {
        this.activity = context;
    }

    protected String registerGcm(Void... args) {
        try{
            // The messaging instance is created once and then reused from the activity on later
            // runs.
            if (activity.gcm == null) {
                // GCM 인스턴스를 가져옵니다.
                activity.gcm = GoogleCloudMessaging.getInstance(MainActivity.appContext);
            }
            // 발신자 아이디를 설정하여 푸시를 등록합니다.
            MainActivity.deviceId = activity.gcm.register("YOUR_GCM_SENDER_ID");
            // 단말 아이디를 프리퍼런스에 저장합니다.
            activity.saveDeviceId(MainActivity.deviceId);
        } catch (IOException e){
            ;
        }
        // The result is always empty, and the next step runs even after an IOException, so page
        // loading does not wait on a successful registration.
        return "";
    }

    protected void onRegistered(String data) {
        // 페이지 로딩으로 넘어갑니다.
        activity.finishSplashAndLoad();
    }

    @Override
    protected String doInBackground(Void... params) {
        return registerGcm(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onRegistered(result);
    }
}
