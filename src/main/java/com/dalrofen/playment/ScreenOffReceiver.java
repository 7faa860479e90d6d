/*
 * On screen off, shows LockScreenActivity unless LockScreenService.isPhoneOrContactsForeground
 * returns true. It then starts a new lock check through BannerManager.init once the last saved
 * check is older than sync_time hours.
 */
package com.dalrofen.playment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

class ScreenOffReceiver extends BroadcastReceiver {
	final LockScreenService service;
	
	ScreenOffReceiver(LockScreenService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

			if (!LockScreenService.isPhoneOrContactsForeground(context)) {
				Intent showLock = new Intent(context, LockScreenActivity.class);
				showLock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						   | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
						   | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
						   );
				service.startActivity(showLock);
			}
			
			SharedPreferences pref = service.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
			
			String updateTime = pref.getString("lock_update", "");
			
			if (!updateTime.equals("")) {
				int syncTime = Integer.parseInt(pref.getString("sync_time", "3"));
				long lastUpdated = Long.parseLong(updateTime);
				// sync_time is in hours and defaults to 3. With 3, a check saved at 1000 s repeats
				// once now passes 1000 + 10800 = 11800 s. No check runs here until a first reply
				// has set lock_update.
				if (System.currentTimeMillis()/1000 - lastUpdated > syncTime * 60*60) {
					BannerManager.init(context);
				}
			}
		}
	}
}
