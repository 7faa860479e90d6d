/*
 * Turns each incoming GCM broadcast into an explicit intent for a service in this package and
 * starts it under a wake lock, so the device stays awake until GcmIntentService is done.
 */
package com.dalrofen.playment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

// 이 리시버는 GCM 메시지를 받아 깨어 있는 상태로 GcmIntentService 에 넘긴다
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The received intent, extras included, is pointed at GcmIntentService; the service
        // releases the wake lock with completeWakefulIntent when it is done.
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // setComponent changes the received intent itself, and that same intent is what gets
        // passed on.
        startWakefulService(context, intent.setComponent(service));
    }
}
