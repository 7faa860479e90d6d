/*
 * Runs a sticky service that routes screen-off broadcasts and a custom action to
 * ScreenOffReceiver, and offers a static check for whether the phone or contacts app is on top.
 */
package com.dalrofen.playment;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.util.List;

public class LockScreenService extends Service {

	/**
	 * A single receiver instance: onStartCommand registers it and onDestroy unregisters it.
	 */
	private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(
			LockScreenService.this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (screenOffReceiver != null) {
			unregisterReceiver(screenOffReceiver);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		IntentFilter pushFilter = new IntentFilter("com.androidhuman.action.isAlive");
		
		// Priority orders this receiver among receivers of ordered broadcasts for the same action;
		// higher values run earlier.
		pushFilter.setPriority(20150123);
        pushFilter.addAction(Intent.ACTION_SCREEN_OFF);
        
        registerReceiver(screenOffReceiver, pushFilter);
        
        // START_STICKY lets the system recreate the service after it is killed and call
        // onStartCommand again, which registers the receiver anew.
        return START_STICKY;
	}
	
	/**
	 * Takes the first entry as the top one: the process on API 21 and up, which must also have
	 * foreground importance, or the top task's activity below 21. Returns true if its name
	 * contains the phone or contacts package string.
	 */
	static boolean isPhoneOrContactsForeground(Context context) {
	    //Activity Manager 를 선언한다
	    final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    
	    //Activity Manager 테스크를 가져오는 부분이다
	    //1을 넣을경우 1개의 테스크만 가져오겠다는 뜻이다
	    //가장 최근에 실행된 테스크를 가져와 어떤 앱이 실행되어있는지 확인한다
	    if (Build.VERSION.SDK_INT >= 21) {
	    	// 21 and up
	    	List<RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
		    RunningAppProcessInfo appTask = tasks.get(0);
		    if (appTask != null) {
		    	if (appTask.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			    	if (appTask.processName.contains("com.android.phone") || appTask.processName.contains("com.android.contacts")) {
			    		return true;
			    	}
			    }
		    }
	    } else {
	    	// 20 and below
		    List<RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		    ComponentName componentName = tasks.get(0).topActivity;
		    
		    //ComponentName 값에 전화/연락처 앱이 포함되어 있는지 확인한다
		    if (componentName.toString().contains("com.android.phone") || componentName.toString().contains("com.android.contacts")) {
		    	return true;
		    }
	    }
	    
	    return false;
	} 
}
