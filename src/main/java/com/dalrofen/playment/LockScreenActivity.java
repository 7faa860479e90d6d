/*
 * Shows a full-screen lock screen over the keyguard with a flipper of banner images, a clock and a
 * drag button. onCreate reads cached banner JSON from preferences. If none is cached, it calls
 * BannerManager.init and leaves banners null; otherwise it parses the array, shuffles it and adds
 * one view per banner, from a saved PNG or from the network. Touch, layout and clock work go to
 * helper objects that are given this activity and use its fields. The back key is swallowed, and
 * leaving the app finishes the activity.
 */
package com.dalrofen.playment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockScreenActivity extends Activity {

	Context appContext;
	
	ViewFlipper bannerFlipper;
	
	ImageButton appsButton;
	ImageButton unlockButton;
	ImageButton dragButton;
	
	int screenWidth;
	float halfScreenWidth;
	float dragStartX;
	float dragOffset;
	
	int currentBanner = 0;
	int bannerCount = 0;
	
	boolean isDragging = false;
	boolean isVisible = true;
	boolean isUnlocked = false;
	boolean isAppsSelected = false;
	
	TextView timeView;
	TextView ampmView;
	TextView dateView;
	
	/**
	 * Filled only when cached JSON exists; each map holds banno (the array position as text), idx
	 * and banner (an image URL).
	 */
	ArrayList<HashMap<String, String>> banners;
	
	private TimerTask clockTask;
	private Timer clockTimer;
	
	Animation.AnimationListener animationListener;
	
	final Handler uiHandler = new Handler();
	final GestureDetector gestureDetector = new GestureDetector(new PageFlingListener(LockScreenActivity.this));
	
	/**
	 * banno was set from the JSON position before shuffling, so saved file names stay tied to the
	 * original order even though the display order is random.
	 */
	private void loadBanners() {
		// 배너 순서를 무작위로 섞음
		Collections.shuffle(banners);
		String storePath = getFilesDir().getAbsolutePath();

		// 프리퍼런스 매니저 준비
		SharedPreferences lockPreferences = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		
		bannerCount = banners.size();
		
		// 배너 이미지 처리
		for (int i = 0; i < bannerCount; i++) {
			HashMap<String, String> bannerData = banners.get(i);
			String bannoValue = bannerData.get("banno");
			// 저장된 로컬 배너가 있는지 확인
			String checkBanner = lockPreferences.getString("banner" + bannoValue, "");
			
			// A non-empty banner<banno> preference marks a saved file; for example, banno 2 loads
			// <filesDir>/banner2.png.
			if(!checkBanner.equals("")) {
				showLocalBanner(storePath + "/banner" + bannoValue + ".png");
			} else {
				// A banner with neither a saved file nor a URL gets no view, so the flipper can
				// hold fewer children than bannerCount.
				if(!bannerData.get("banner").equals(""))
					showNetworkBanner(bannerData.get("banner"));
			}
			
		}
	}
	
	private void showLocalBanner(String localPath) {
		BitmapFactory.Options localOptions = new BitmapFactory.Options();
		// inSampleSize 2 decodes at half width and half height, which is about a quarter of the
		// pixels.
		localOptions.inSampleSize = 2;
		Bitmap localBanner = BitmapFactory.decodeFile(localPath, localOptions);

		ImageView localView = new ImageView(appContext);
		localView.setImageBitmap(localBanner);
		bannerFlipper.addView(localView);
	}
	
	private void startClockTimer()
	{
		// 30초 간격 타이머 설정
		clockTask = new ClockTimerTask(LockScreenActivity.this);
		clockTimer = new Timer();
		// The first tick runs at once, then every 30,000 ms, on the Timer's background thread.
		clockTimer.schedule(clockTask, 0, 30*1000);
	}
	
	
	private void showNetworkBanner(String networkPath) {
		NetworkImageView networkView = new NetworkImageView(appContext);
		bannerFlipper.addView(networkView);
		networkView.setImageUrl(networkPath, VolleySingleton.getInstance(appContext).getImageLoader());
	}
	
	// 최초 액티비티 실행
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 타이틀 바 제거
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		// 윈도 설정 - 잠금 화면 위에 표시하고 키가드 해제
		if(Build.VERSION.SDK_INT < 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
	                |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	                |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	                |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		setContentView(R.layout.lockscreen);
		
		appContext = LockScreenActivity.this;

		// 배너를 표시할 뷰 플리퍼 설정 
		bannerFlipper = (ViewFlipper)findViewById(R.id.view_flipper);
		
		bannerFlipper.setOnTouchListener(new LockScreenTouchListener(LockScreenActivity.this));
		
		// 저장된 배너 데이터 가져오기 
		SharedPreferences lockPreferences = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		String lockJson = lockPreferences.getString("lockjson", "");

		if (lockJson.equals("")) {
			// 배너를 불러오고 적용하는 매니저에게 요청
			BannerManager.init(appContext);
		} else {
			// 이미 배너를 불러온 상태, JSON을 파싱해 배너 정보 가져오기
			banners = new ArrayList<HashMap<String, String>>();

			// A parse failure is only logged; banners keeps any entries added before it, and
			// loadBanners still runs.
			try {
				JSONObject json = new JSONObject(lockJson);
				// JSON에서 필요 키 값 읽기
				JSONArray bannerArray = json.getJSONArray("banner");

				for(int i = 0; i < bannerArray.length(); i++)
				{
					JSONObject bannerObj = bannerArray.getJSONObject(i);

					HashMap<String, String> banner = new HashMap<String, String>();

					banner.put("banno", i + "");
					banner.put("idx", bannerObj.getString("idx"));
					banner.put("banner", bannerObj.getString("banner"));
					
					banners.add(banner);

				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// 배너 로딩
			loadBanners();
		}
		
		// 시간 표시 글자 설정(폰트 변경 및 시간대 구분) 
		Typeface timeTypeface = Typeface.createFromFile("/system/fonts/Clockopia.ttf");
		
		// 시각 텍스트 설정
		timeView = (TextView)findViewById(R.id.timeDisplay);
		timeView.setTypeface(timeTypeface);
		ampmView = (TextView)findViewById(R.id.timeampm);
		
		// 날짜 표시 영어 글씨 폰트 변경 
		Typeface dateTypeface = Typeface.createFromFile("/system/fonts/DroidSans.ttf");
		dateView = (TextView)findViewById(R.id.dateDisplay);
		dateView.setTypeface(dateTypeface);
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		screenWidth = size.x;
		// screenWidth/2 is integer division before widening, so a width of 1081 gives 540.0.
		halfScreenWidth = screenWidth/2;
		
		appsButton = (ImageButton)findViewById(R.id.btnApps);
		
		unlockButton = (ImageButton)findViewById(R.id.btnUnlock);
		
		dragButton = (ImageButton)findViewById(R.id.btnDrag);
		
		// 레이아웃이 끝난 이후 실행
		dragButton.post(new LockScreenLayoutRunnable(LockScreenActivity.this));
		
		dragButton.setOnTouchListener(new UnlockTouchListener(LockScreenActivity.this));
		
		startClockTimer();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops the clock timer so its task no longer fires after the activity is destroyed.
		clockTimer.cancel();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps it from closing the lock screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Going Home or switching away ends the lock screen instead of leaving it in the
		// background.
		finish();
	}	
}
