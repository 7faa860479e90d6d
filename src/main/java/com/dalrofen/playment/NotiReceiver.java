/*
 * Handles a scheduled push broadcast. When push and retargeting are both enabled in preferences,
 * it reports the delivery to the server and shows the notification, fetching the image first when
 * an image_url extra is present. It then schedules the next retarget broadcast to this same
 * receiver. The delay comes from a colon-separated list of hours in the saved retarget settings,
 * indexed by the set_time_count extra, and each alarm carries a count one higher than the one that
 * fired. With the quiet-hours setting on, a time falling at night is moved to 20:50 or 08:10 of
 * the same day.
 */
package com.dalrofen.playment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiReceiver extends BroadcastReceiver{

	/**
	 * Posts the app id, language and current count to the push checker; errors go to
	 * NotiNoopErrorListener.
	 */
	private void sendPushCheck(final Context context, final int setTimeCount, final String app_uid){

		final String device_language = Locale.getDefault().getLanguage();

		RetargetPushRequest mStringRequest = new RetargetPushRequest(NotiReceiver.this, Request.Method.POST, "https://api2.appbuilder.example/API4.5/push_checker.php", new NotiResponseListener(NotiReceiver.this), new NotiNoopErrorListener(NotiReceiver.this), app_uid, context, device_language, setTimeCount);
		VolleySingleton.getInstance(context).getRequestQueue().add(mStringRequest);

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// xml 파일에서 값 얻어오기
		SharedPreferences appPref = context.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		// Push defaults to off, while retarget and quiet hours default to on, so the block runs
		// only once pushEnable has been stored as true. The ps_ flags are written by
		// NotiSettingsActivity.applyPushSettings.
		boolean isPushOn = appPref.getBoolean("pushEnable", false);
		boolean isRetarget = appPref.getBoolean("ps_retarget", true);
		boolean etiquette = appPref.getBoolean("ps_etiquette", true);

		if(isPushOn && isRetarget){

			Bundle bundle = intent.getExtras();
			// A broadcast without set_time_count counts as 0, which selects the first entry of the
			// time list.
			int setTimeCount = intent.getIntExtra("set_time_count", 0);
			String image_url = bundle.getString("image_url");
			sendPushCheck(context, setTimeCount, appPref.getString("app_uid", ""));

			// The image result goes to NotiBitmapListener and failures to NotiErrorListener, both
			// given the original intent; the 0, 0 size arguments ask Volley for the full decoded
			// size.
			if(image_url != null && !image_url.equals("")){

				NotiBitmapListener noti_bitmap_listener = new NotiBitmapListener(NotiReceiver.this, context, intent);
				NotiErrorListener error_listener = new NotiErrorListener(NotiReceiver.this, context, intent);

				ImageRequest imageRequest = new ImageRequest(image_url, noti_bitmap_listener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, error_listener);

				VolleySingleton.getInstance(context).getRequestQueue().add(imageRequest);

			}else{

				// Without an image the notification is shown at once with a null bitmap.
				AppUtils.showNotification(context, intent, null);

			}


			// ====================== 재연동 시작 ======================

			String retargetSetData = appPref.getString("retarget_set_data", "");
			if(!retargetSetData.equals("")){


				String retargetTitle = "";
				String retargetTime  = "";
				String retargetImg = "";
				String retargetTxtColor = "";

				try{

					// Missing or empty fields keep their empty defaults; a malformed string is
					// caught and leaves the title and time empty, which stops scheduling.
					JSONObject root = new JSONObject( retargetSetData );

					if( root.has("title") && !root.getString("title").equals("") ) retargetTitle = root.getString("title");
					if( root.has("time") && !root.getString("time").equals("") )   retargetTime = root.getString("time");
					if( root.has("img") && !root.getString("img").equals("") )     retargetImg = root.getString("img");
					if( root.has("text_color") && !root.getString("text_color").equals("") ) retargetTxtColor = root.getString("text_color");

				}catch(JSONException ee){
					ee.printStackTrace();
				}


				// Both title and time are needed; image and text color may stay empty.
				if(!retargetTitle.equals("") && !retargetTime.equals("")){

					int time_index = setTimeCount + 1; // 1부터 시작하므로
					String[] times = retargetTime.split(Pattern.quote(":"));
					// Example: time "24:48" with count 0 gives index 1 and 24 hours, and the next
					// alarm carries count 1 and uses 48. At count 2 the list is too short and
					// setTime is 0, ending the chain. Each entry must parse as an integer.
					int setTime = (times.length >= time_index) ? Integer.parseInt( times[time_index-1] ) : 0;

					if(setTime > 0){

					    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
					    Intent alarmIntent = new Intent(context, NotiReceiver.class); //이동할 화면

						String title   = context.getString(R.string.app_name);
						String notitle = "";
						String msg     = retargetTitle;
						String msg_t   = "retarget";
						String msg_i   = "";

						alarmIntent.putExtra("title", title);
						alarmIntent.putExtra("notice_title", notitle);
						alarmIntent.putExtra("msg", msg);
						alarmIntent.putExtra("msg_type", msg_t);
						alarmIntent.putExtra("msg_idx", msg_i);

						alarmIntent.putExtra("set_time_count", time_index); // 표시 횟수

						alarmIntent.putExtra("image_url", retargetImg);
						alarmIntent.putExtra("short_cut", "https://api2.appbuilder.example/API4.5/app_retarget_cart.php");
						alarmIntent.putExtra("text_color", retargetTxtColor);
						alarmIntent.putExtra("popup", "");

						// Request code 0 with FLAG_CANCEL_CURRENT cancels any pending retarget
						// broadcast to this receiver and replaces it, so at most one is scheduled.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
						// setTime 시간 뒤로 예약
						long setOnTime = System.currentTimeMillis() + (setTime * 60 * 60 * 1000L);

						// setTime hours become milliseconds, with the final multiply done in long.
						// Quiet hours only shift the time of day and keep the target date: a
						// target of 22:30 becomes 20:50 the same day, and 02:00 becomes 08:10 the
						// same day.
						if(etiquette){

							Date targetDate = new Date( setOnTime );
							final String targetTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(targetDate);

							if(AppUtils.isInTimeRange("21:00", "08:00", targetTime)){ // 야간(21:00~08:00)이면 발송 시각 조정

								// The pattern keeps the date and writes a fixed time as literal
								// text, which Timestamp.valueOf parses back in the default time
								// zone.
								SimpleDateFormat sdf = AppUtils.isInTimeRange("21:00", "23:59", targetTime) ? new SimpleDateFormat("yyyy-MM-dd 20:50:00.0", Locale.getDefault()) : new SimpleDateFormat("yyyy-MM-dd 08:10:00.0", Locale.getDefault());

								String nightPushTime = sdf.format(targetDate);

								setOnTime = Timestamp.valueOf(nightPushTime).getTime();

							}

						}

						// RTC does not wake the device, and from API 19 the system may batch the
						// alarm, so delivery can come after the set time.
						alarmManager.set(AlarmManager.RTC, setOnTime, pendingIntent);

					}

				}


			}
			// ====================== 재연동 끝 ======================

		}

	}

}
