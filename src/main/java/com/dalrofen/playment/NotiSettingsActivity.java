/*
 * Builds the push settings list: a fixed master push row, then rows described by a JSON object of
 * push categories, then four fixed detail rows read from preferences. The JSON comes from the
 * application-wide pushSettingsJson cache when it is non-empty; otherwise it comes from a state
 * request whose listener is built with this activity. applyPushSettings caches the JSON and saves
 * each category's on flag as a ps_ preference, which the push receiver reads for keys such as
 * retarget and etiquette. updatePushSetting edits the cached JSON and sends the change to the
 * server through savePushState.
 */
package com.dalrofen.playment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NewApi suppression silences lint API-level warnings for the whole class; the status bar
 * calls in onCreate are still guarded by SDK_INT checks.
 */
@SuppressLint("NewApi") public class NotiSettingsActivity extends Activity{

	// 뷰제어
	private NotiSettingsAdapter settingsAdapter;
	private ListView listView;

	/**
	 * Master push flag read once in onCreate; it only sets the first row's initial state.
	 */
	private boolean pushEnabled;

	/**
	 * Set in onCreate and used as the Context for the adapter, colors and the request queue.
	 */
	public static Context appContext;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		SharedPreferences appPref = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		// An empty status_set falls back to black; only the part before the first | is used as the
		// status bar color.
		String statusset = appPref.getString("status_set", "");
		if(statusset.equals("")) statusset = "#000000";
		final String[] statusarr = statusset.split(Pattern.quote("|"));

		/* 커스텀 타이틀바 사용 */
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// 상태바 칼라
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// These calls need API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
			// setStatusBarColor to take effect.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(Color.parseColor(statusarr[0]));
			// From API 23, a light status color switches the status icons to dark so they stay
			// visible.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// update the status bar appearance
				if( !AppUtils.isDarkColor(statusarr[0]) ) {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}
			}
		}


		// xml layout 지정
		setContentView(R.layout.activity_notisettings);
		// setFeatureInt must follow setContentView, and the custom-title request must precede it,
		// for the title layout to be applied.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		appContext = this;


		RelativeLayout topBar = (RelativeLayout)findViewById(R.id.topBar);
		TextView topBartitle = (TextView)findViewById(R.id.topBartitle);
		topBartitle.setText( getString(R.string.settings_menu_push_detail) );

		// 아답터 만들기
		listView = (ListView)findViewById(R.id.listview);
		settingsAdapter = new NotiSettingsAdapter(appContext);

		// xml 파일에서 값 얻어오기
		pushEnabled = appPref.getBoolean("pushEnable", false);
		String tabstyle = appPref.getString("tabstyle", "#000000|default_1");

		ImageButton closeBtn = (ImageButton)findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new NotiSettingsButtonListener(NotiSettingsActivity.this));

		// 탭 스타일 입히기
		final String[] tabarr = tabstyle.split(Pattern.quote("|"));
		// isDarkColor runs before "default" is mapped to white, so it receives "default" as is.
		if( !AppUtils.isDarkColor(tabarr[0]) ) {
			topBartitle.setTextColor( AppUtils.getCompatColor(appContext, R.color.text_default) );
			closeBtn.setBackgroundResource(R.drawable.btn_back_dark);
		}

		if(tabarr[0].equals("default")) tabarr[0] = "#ffffff";
		// With the saved default "#000000|default_1" the bar gets a flat #000000 background;
		// "default" or #ffffff gets the bottom-line drawable instead.
		if(tabarr[0].equals("#ffffff")){
			topBar.setBackgroundResource(R.drawable.line_bg_bottom);
		}else{
			topBar.setBackgroundColor( Color.parseColor(tabarr[0]) );
		}


		// The adapter is filled in order: a section header, then the master push row with on set
		// to "1" or "0".
		HashMap<String, String> itemPush = new HashMap<String, String>();
		itemPush.put("type", "section");
		itemPush.put("list", "");
		settingsAdapter.addItem(itemPush);

		itemPush = new HashMap<String, String>();
		itemPush.put("type", "push");
		itemPush.put("list", getString(R.string.settings_menu_push));
		itemPush.put("desc", getString(R.string.push_agree_txt));
		itemPush.put("on", pushEnabled ? "1" : "0");
		settingsAdapter.addItem(itemPush);

		// 아답터 붙이기
		listView.setAdapter(settingsAdapter);

		// A non-empty cache skips the network, so the rows reflect whatever updatePushSetting last
		// wrote there while the application object lives.
		if(!((DalrofenApplication)getApplication()).pushSettingsJson.equals("")){
			applyPushSettings( ((DalrofenApplication)getApplication()).pushSettingsJson );
		}else{
			loadPushState();
		}

	}


	/**
	 * Appends a section and one row per top-level key of resp. Each child needs title and desc, or
	 * a JSONException stops the loop; rows added before the failure stay, but no ps_ flag is
	 * committed. buildPushItems runs whether or not parsing succeeded.
	 */
	final void applyPushSettings(String resp){

		// xml 파일에서 값 얻어오기
		SharedPreferences appPref = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		SharedPreferences.Editor editPref = appPref.edit();

		((DalrofenApplication)getApplication()).pushSettingsJson = resp; // 전역 데이타에 보관 후

		HashMap<String, String> item = new HashMap<String, String>();
		item.put("type", "section");
		item.put("list", "");
		settingsAdapter.addItem(item);

		try {

			JSONObject root = new JSONObject( resp );
			Iterator<String> keys = root.keys();
			while(keys.hasNext()) {

				String key = keys.next();
				JSONObject child = root.getJSONObject(key);

				item = new HashMap<String, String>();
				item.put("type", key);
				item.put("list", child.getString("title"));
				item.put("desc", child.getString("desc"));
				// Only the value "1" counts as on: on "1" gives row "1" and a true flag, while any
				// other value or a missing on gives "0" and false.
				item.put("on", child.has("on") ? ( child.getString("on").equals("1") ? "1" : "0" ) : "0"); // 기본값은 0(false)

				settingsAdapter.addItem(item);

				// 설정값 저장
				editPref.putBoolean( "ps_" + key, child.has("on") ? (child.getString("on").equals("1") ? true : false) : false );

			}
			// A single commit after the loop writes all flags together; for example, key retarget
			// becomes ps_retarget, which NotiReceiver reads.
			editPref.commit();

		}catch(JSONException ee){
			ee.printStackTrace();
		}

		buildPushItems();

	}

	/**
	 * Sends the stored master flag with the app and device ids; NotiSettingsResponseListener gets
	 * the answer.
	 */
	private void loadPushState(){

		// xml 파일에서 값 얻어오기
		SharedPreferences appPref = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		final String app_uid = appPref.getString("app_uid", "");
		final String app_key = appPref.getString("device_id", "");
		final String user_id = appPref.getString("dalrofenID", "");
		final boolean app_key_on = appPref.getBoolean("pushEnable", false);

		final String device_language = Locale.getDefault().getLanguage();

		NotiStateRequest mStringRequest = new NotiStateRequest(NotiSettingsActivity.this, Request.Method.POST, "https://api2.appbuilder.example/API4.5/push_state.php", new NotiSettingsResponseListener(NotiSettingsActivity.this), new NotiSettingsErrorListener(NotiSettingsActivity.this), app_uid, app_key, app_key_on, user_id, device_language);
		VolleySingleton.getInstance(appContext).getRequestQueue().add(mStringRequest);

	}


	// 상태값(true or false) 반환해서 메뉴 아답터 구성
	private void buildPushItems(){

		SharedPreferences appPref = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		// Reads ps1 to ps4, keys without an underscore, separate from the ps_ flags
		// applyPushSettings writes; absent keys show as off.
		Boolean ps1 = appPref.getBoolean("ps1", false);
		Boolean ps2 = appPref.getBoolean("ps2", false);
		Boolean ps3 = appPref.getBoolean("ps3", false);
		Boolean ps4 = appPref.getBoolean("ps4", false);


		// A section and four fixed rows are added after whatever the adapter already holds.
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("type", "section");
		item.put("list", "");
		settingsAdapter.addItem(item);

		item = new HashMap<String, String>();
		item.put("type", "ps1");
		item.put("list", getString(R.string.settings_menu_push_detail1));
		item.put("desc", "");
		item.put("on", ps1 ? "1" : "0");
		settingsAdapter.addItem(item);

		item = new HashMap<String, String>();
		item.put("type", "ps2");
		item.put("list", getString(R.string.settings_menu_push_detail2));
		item.put("desc", "");
		item.put("on", ps2 ? "1" : "0");
		settingsAdapter.addItem(item);

		item = new HashMap<String, String>();
		item.put("type", "ps3");
		item.put("list", getString(R.string.settings_menu_push_detail3));
		item.put("desc", "");
		item.put("on", ps3 ? "1" : "0");
		settingsAdapter.addItem(item);

		item = new HashMap<String, String>();
		item.put("type", "ps4");
		item.put("list", getString(R.string.settings_menu_push_detail4));
		item.put("desc", "");
		item.put("on", ps4 ? "1" : "0");
		settingsAdapter.addItem(item);

	}

	/** 설정 화면 닫기 */
	public void closeSettings(){
		// overridePendingTransition follows finish, so the close uses the scale and slide
		// animations.
		finish();
		overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
	}

	/** 해당 푸시 설정 on/off */
	public void updatePushSetting(String pKey, String onoff){

		// resp must be valid JSON; an empty or malformed cache throws a JSONException, which is
		// caught, so neither the cache nor the server is updated.
		String resp = ((DalrofenApplication)getApplication()).pushSettingsJson;
		try {

			JSONObject root = new JSONObject( resp );
			Iterator<String> keys = root.keys();
			while(keys.hasNext()) {

				String key = keys.next();
				JSONObject child = root.getJSONObject(key);

				// Only the first matching key is changed; if none matches, the cache is rewritten
				// unchanged and the change is still sent to the server.
				if(key.equals(pKey)){
					child.put("on", onoff);
					root.put(key, child);
					break;
				}

			}

			((DalrofenApplication)getApplication()).pushSettingsJson = root.toString(); // 전역 데이타에 덮어씌우고
			savePushState(pKey, onoff);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Posts one key's on/off value. PushSwitchResponseListener is given the preferences, the key
	 * and the value; errors go to NotiSettingsIgnoreErrorListener.
	 */
	public void savePushState(final String pKey, final String onoff){

		// xml 파일에서 값 얻어오기
		SharedPreferences appPref = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		final String app_uid = appPref.getString("app_uid", "");
		final String app_key = appPref.getString("device_id", "");
		final String user_id = appPref.getString("dalrofenID", "");

		final String device_language = Locale.getDefault().getLanguage();

		// RequestQueue를 생성하고 요청을 전송.
		NotiSettingsUpdateRequest mStringRequest = new NotiSettingsUpdateRequest(NotiSettingsActivity.this, Request.Method.POST, "https://api2.appbuilder.example/API4.5/push_state.php", new PushSwitchResponseListener(NotiSettingsActivity.this, appPref, pKey, onoff), new NotiSettingsIgnoreErrorListener(NotiSettingsActivity.this), app_uid, app_key, pKey, onoff, user_id, device_language);
		VolleySingleton.getInstance(appContext).getRequestQueue().add(mStringRequest);

	}

	@Override
	public void onBackPressed() {
		// Back goes through closeSettings and its animations.
		closeSettings();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
