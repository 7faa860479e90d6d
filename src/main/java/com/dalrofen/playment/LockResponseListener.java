/*
 * Processes the lock check reply. Code "1" stores the whole reply, the current time in seconds and
 * the server's sync_time. Code "0" with service "stop" turns lockEnable off and stops
 * LockScreenService. Banner sync then runs in every case, even after a parse error, using whatever
 * reply was last stored.
 */
package com.dalrofen.playment;

import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LockResponseListener implements Response.Listener<String>{
	private final SharedPreferences pref;
	
	LockResponseListener(SharedPreferences pref){
		this.pref = pref;
	}
	
	@Override
	public void onResponse(String response) {
		// Stored as seconds in a string, the form ScreenOffReceiver reads back with
		// Long.parseLong.
		String currentTime = System.currentTimeMillis()/1000 + "";
		try {
			JSONObject json = new JSONObject(response);
			JSONArray result = json.getJSONArray("result");
			JSONObject status = result.getJSONObject(0);
			
			SharedPreferences.Editor editor = pref.edit();
			
			if (status.getString("code").equals("1")) {
				String syncTime = status.getString("sync_time");
				
				
				editor.putString("lockjson", response.toString());
				editor.putString("lock_update", currentTime);
				editor.putString("sync_time", syncTime);
				editor.commit();
				
			}else if (status.getString("code").equals("0")) {
				if (status.getString("service").equals("stop")) {
					editor.putBoolean("lockEnable", false);
					editor.commit();
					BannerManager.context.stopService(new Intent(BannerManager.context, LockScreenService.class));
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		BannerManager.syncLockBanners();
	}
	
}
