/*
 * When boot completes, starts LockScreenService only if both the lockScreen and lockEnable
 * preferences are true; a missing preference counts as false, and other actions are ignored.
 */
package com.dalrofen.playment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class LockScreenReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			
			// 서비스를 실행하기 전에 프리퍼런스를 확인하고 이후 실행
			SharedPreferences myPrefs = context.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
			boolean lockScreenEnabled = myPrefs.getBoolean("lockScreen", false);
			boolean shouldRun = myPrefs.getBoolean("lockEnable", false);
			
			if (lockScreenEnabled && shouldRun) {
				ComponentName comp = new ComponentName(

						context.getPackageName(), LockScreenService.class.getName());

				// An explicit component intent reaches the service in this package by its class
				// name.
				Intent serviceIntent = new Intent().setComponent(comp);

				context.startService(serviceIntent);
			}
		}
	}
}
