/*
 * Handles incoming GCM intents on a worker thread. When the intent has extras and the stored
 * pushEnable flag is true, it may post a receipt check to the push server, then shows a
 * notification: at once, or after its image downloads through the shared Volley queue.
 * completeWakefulIntent is called after these checks whether or not a message was handled,
 * releasing the wake lock held for this intent.
 */
package com.dalrofen.playment;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Locale;

// 이 클래스는 GCM 수신을 처리하는 서비스
public class GcmIntentService extends IntentService {
	public GcmIntentService() {
		super("GcmIntentService");
	}
	
	/**
	 * Posts the stored app_uid (empty if never saved), the default locale language, the message
	 * type and the banner index to the push checker endpoint; the response and any error go to
	 * listener objects.
	 */
	private void sendPushCheck(Context context, String bannerIdx, String msgType) {
		String lang = Locale.getDefault().getLanguage();

		SharedPreferences gcmPreferences = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		String appUid = gcmPreferences.getString("app_uid", "");
		
		PushRequest pushRequest = new PushRequest(this, Request.Method.POST, "https://api2.push-service.example/API4.5/push_checker.php", new TextResponseListener(this), 
				new EmptyErrorListener(this), appUid, context, lang, msgType, bannerIdx);
		
		VolleySingleton.getInstance(context).getRequestQueue().add(pushRequest);
	}
	
	private void handlePushIntent(Intent intent) {
		final Bundle extras = intent.getExtras();
        final String msgType = extras.getString("msg_type");
        final String bannerIdx = extras.getString("msg_idx");
        final String bannerImg = extras.getString("image_url");
		
        String checkPushBack = extras.getString("push_back");
        if ("Y".equals(checkPushBack)) {
        	// 푸시 백 설정이면 서버에 수신 확인을 보낸다
    		sendPushCheck(GcmIntentService.this, bannerIdx, msgType);
        }
    	
		// An absent or empty image_url skips the download. Otherwise the notification is built by
		// the image listener, or by the error listener if the request fails, and both get the
		// original intent.
		if (bannerImg != null && !bannerImg.equals("")) {
			// 이미지 주소가 지정된 경우 비동기로 이미지를 받고 푸시 수신 시점에 노출
			NotificationBitmapListener imageListener = new NotificationBitmapListener(GcmIntentService.this, GcmIntentService.this, intent);
			NotificationErrorListener imageErrorListener = new NotificationErrorListener(GcmIntentService.this, GcmIntentService.this, intent);
			// Zero max width and height ask Volley to decode the image at full size.
			ImageRequest request = new ImageRequest(bannerImg,
					imageListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, imageErrorListener);
			VolleySingleton.getInstance(GcmIntentService.this).getRequestQueue().add(request);

		} else {
			// 이미지 주소가 지정되지 않은 경우 푸시 즉시 노출
			AppUtils.showNotification(GcmIntentService.this, intent, null);
		}
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

		SharedPreferences gcmPreferences = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		boolean pushEnable = gcmPreferences.getBoolean("pushEnable", false);

        // Pushes are ignored unless enabled; pushEnable defaults to false when never stored. The
        // three handled message types all take the same path.
        if (!extras.isEmpty() && pushEnable) {
            if ("send_error"
                    .equals(messageType)) {
            	// 수신 에러인 경우 처리
            	handlePushIntent(intent);
            } else if ("deleted_messages"
                    .equals(messageType)) {
            	// 새 메시지로 밀린 경우 처리
            	handlePushIntent(intent);
            } else if ("gcm".equals(messageType)) {
                // 일반적인 메시지 수신인 경우 처리
            	handlePushIntent(intent);
            }
        }
        
        // 수신 처리가 끝났으므로 그린라이트를 보내준다
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
