/*
 * Hosts the app's main web view behind a splash overlay, configures it from values kept in the
 * "co.kr.dalrofen.playment" shared preferences, and decides from the launching intent which page
 * to load and which feed page to open on top. onCreate runs initMainView, which builds the splash,
 * loads stored settings, resolves the launch URL and either starts push registration or schedules
 * the splash end. finishSplashAndLoad then fades the splash, opens any pending targetUrl in
 * WebviewActivity and sends the app log. applyServerConfig parses a server result into those same
 * preferences and then drives the startup popups. The fields openUrl, targetUrl, initState and the
 * popup flags carry state between these steps and across onNewIntent and onResume.
 */
package com.dalrofen.playment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends Activity {
	DalrofenWebView webView;
	RelativeLayout bodyLayout;
	FrameLayout splashLayout;	
	CustomDialog updateDialog;
	CustomDialog messageDialog;
	GoogleCloudMessaging gcm;
	private String appUid;
	/**
	 * Filled from the "device_id" preference in initMainView and blanked there when it has
	 * expired; saveDeviceId writes only the preference, not this field.
	 */
	public static String deviceId = null; 
	/**
	 * Set to this activity in onCreate before initMainView runs, because dialogs, toasts and the
	 * Volley queue below are all built from it.
	 */
	public static Context appContext;
	/**
	 * Splash duration in seconds: the stored value, raised to 2 when it is 1 or less, and forced
	 * to 5 for an animated splash.
	 */
	private int splashShowTime;
	/**
	 * Holds an intent's "openurl" extra only while resolveLaunchUrl runs; every branch there that
	 * reads it resets it to "".
	 */
	private String openUrl = "";
	/**
	 * Page to open in WebviewActivity once the splash has ended; finishSplashAndLoad and
	 * onNewIntent open it and then reset it to "".
	 */
	private String targetUrl = "";
	/**
	 * Stays "init" until showStartupPopups stores today's date; while it is "init", auto login
	 * runs on launch and onResume skips the badge refresh and the daily log.
	 */
	private String initState = "init";
	private boolean updateAvailable = false;
	/**
	 * "force1" and "force2" pick the forced update dialogs in showUpdateDialog; any other value
	 * gives the optional one.
	 */
	private String forceUpdateType = "";
	private boolean showAppPopup = false;
	/**
	 * Set once a target page has been opened, so showStartupPopups won't stack the app popup on
	 * top of it.
	 */
	private boolean urlOpened = false;
	private boolean finishPopupEnabled = false;
	private boolean finishAppPopupEnabled = false;
	private String openType = "";
	/**
	 * Consumed in onResume: "reload" reloads the web view, any other non-empty value is loaded as
	 * a URL, and it is then reset to "".
	 */
	public static String pendingLoadUrl = "";
	/**
	 * Unix seconds of the last onPause; -1 until the first pause, which keeps onResume from
	 * re-logging in on the first resume.
	 */
	long lastActiveTime = -1;
	
	
	/**
	 * Writes the bitmap as a lossless PNG to a fixed "splash.png" in the app's files directory,
	 * replacing the previous image. It then stores that path as "newsplash" and copies the current
	 * remote "splash" address into "savedsplash", so showSplashImageIfChanged downloads again only
	 * once the server sends a different address.
	 */
	void saveSplashImage(Bitmap bitmap) {
		String fileName = "splash.png";
		String filePath = getFilesDir().getAbsolutePath();
		File splashDir = new File(filePath);
		File splashImage = new File(filePath + "/" + fileName);
		FileOutputStream fos = null;
		if (!splashDir.exists()) {
			splashDir.mkdirs();
		}
		
		try {
			splashImage.createNewFile();
			fos = new FileOutputStream(splashImage);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		String splash = settings.getString("splash", "");
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("newsplash", filePath + "/" + fileName);
		editor.putString("savedsplash", splash);
		editor.commit();
	}	
	
	/**
	 * Initialises AppIdProvider and, when it has an id, keeps it as "app_uid". initMainView passes
	 * false so that the splash stays up; true also ends the splash through finishSplashAndLoad.
	 */
	private void initAppUid(Boolean isFinish) {
		AppIdProvider.init(appContext);
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		if (AppIdProvider.hasAppId()) {
			appUid = AppIdProvider.getAppId();
			settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
			editor = settings.edit();
			editor.putString("app_uid", appUid);
			editor.commit();
		}
		if (isFinish) {
			finishSplashAndLoad();
		}
	}
	
	void showMessage(String msg, boolean forcePopup) {
		// A forced message opens a dialog only when none is showing; otherwise, and for every
		// unforced message, it falls back to a short toast.
		if (forcePopup && (messageDialog == null || (messageDialog != null && !messageDialog.isShowing()))) {
			messageDialog = new CustomDialog(appContext, getString(R.string.app_name), msg, "", Gravity.CENTER, getString(android.R.string.yes), new DismissPopupListener(this));
			messageDialog.show();
		}
		else {
			Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * The app's own links: its dalrofen:// links and http(s) addresses on its site's or home page's host or on
	 * one of its API hosts (a backslash read as a slash, as the web view reads it).
	 */
	private boolean isAppUrl(String url) {
		if (url == null) return false;
		Uri uri = Uri.parse(url.replace('\\', '/'));
		String host = uri.getHost() == null ? "" : uri.getHost();
		// With no stored "homeurl" this host is null, and equalsIgnoreCase(null) is false, so only
		// the site name and the API hosts match.
		String homeHost = Uri.parse(getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE).getString("homeurl", "")).getHost();
		return url.startsWith("dalrofen://") || ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
				&& (host.equalsIgnoreCase(AppUtils.getSiteName()) || host.equalsIgnoreCase(homeHost) || host.equals("api.appservice.example") || host.equals("api2.appbuilder.example"));
	}
	
	private String resolveLaunchUrl(String defaultUrl) {
		String loadUrl = defaultUrl;
		String pushCheckIdx = "";
		if (loadUrl.equals("")) {
			loadUrl = AppUtils.getBaseUrl();
		}
		
		Intent intent = getIntent();
		
		if (intent.getStringExtra("openurl") != null) {
			// An "openurl" extra that fails isAppUrl is dropped, so the default page loads
			// instead.
			openUrl = isAppUrl(intent.getStringExtra("openurl")) ? intent.getStringExtra("openurl") : "";
		}
		else {
			if (intent != null) {
				Uri appData = intent.getData();
				if (appData != null ) { 
					if (appData.toString().contains("openurl")) {
						if (isAppUrl(appData.getQueryParameter("openurl"))) loadUrl = appData.getQueryParameter("openurl");
					}
					else if (appData.toString().startsWith("http://") && isAppUrl(appData.toString())) {
						loadUrl = appData.toString();
					}
				}
			}
		}

		if (intent.getStringExtra("pushCheckIdx") != null) {
			pushCheckIdx = intent.getStringExtra("pushCheckIdx");
		}
		if (intent.getStringExtra("openType") != null) {
			openType = intent.getStringExtra("openType");
		}
		else {
			openType = "";
		}
		
		if (!openUrl.equals("")) {
			if(openType.equals("appcart") || openType.equals("retarget")) {
				targetUrl = openUrl;
				openUrl = "";
			} else{
				if (openUrl.equals("dalrofen://shopNews")) {
					openUrl = "";
					targetUrl = "https://api.appservice.example/API4.5/news_feed.php";
				}
				else if (openUrl.equals("dalrofen://shopPush")) {
					openUrl = "";
					targetUrl = "https://api.appservice.example/API4.5/push_feed.php";
				}
				else if (openUrl.equals("dalrofen://shopCoupon")) {
					openUrl = "";
					targetUrl = "https://api.appservice.example/API4.5/app_coupon.php";
				}
				else {
					loadUrl = openUrl;
					openUrl = "";
				}
			}
		}
		
		// When the extra named no page, openType alone can still pick a feed page, e.g. openType
		// "coupon" gives app_coupon.php.
		if(targetUrl.equals("")){
			if (openType.equals("news"))targetUrl = "https://api.appservice.example/API4.5/news_feed.php";
			else if (openType.equals("push"))targetUrl = "https://api.appservice.example/API4.5/push_feed.php";
			else if (openType.equals("coupon"))targetUrl = "https://api.appservice.example/API4.5/app_coupon.php";
		}	
		
		// A push opened with a "pushCheckIdx" extra is reported to the server before the page
		// loads.
		if (!pushCheckIdx.equals("")) checkPushMessage(pushCheckIdx);
		
		// Auto login runs here only before the startup popups have run, so a later onNewIntent
		// does not log in again.
		if (initState.equals("init") && AppUtils.getAutoLogin(appContext)) loginShopAccount();
		return loadUrl;
	}
	
	/**
	 * Builds the whole main screen in one pass: splash overlay, app id and push registration,
	 * stored menu and cookie settings, web view setup, then the first page load. It must run after
	 * setContentView and after appContext is set, because it looks up views by id and builds views
	 * from appContext.
	 */
	private void initMainView() {
		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		Long unixTime;
		boolean isSplashBlink = false;
		appUid = settings.getString("app_uid", "");
		deviceId = settings.getString("device_id", "");
		String appGaid = settings.getString("app_gaid", "");
		unixTime = settings.getLong("reg_time", 0);
		String txtEncode;
		String tabMenuSet;
		boolean bottomMenuShow;
		boolean bottomMenuAni;
		String tabTitle1 = "prev", tabUrl1 = "";
		String tabTitle2 = "next", tabUrl2 = "";
		String tabTitle3 = "home", tabUrl3 = "";
		String tabTitle4 = "reload", tabUrl4 = "";
		String tabTitle5 = "news", tabUrl5 = "";
		String tabTitle6 = "settings", tabUrl6 = "";
		String homeUrl;
		splashShowTime = settings.getInt("splash_showtime", 2);
		String newSplash = settings.getString("newsplash", "");
		if (splashShowTime <= 1) {
			splashShowTime = 2;
		}
		
		bodyLayout = (RelativeLayout) findViewById(R.id.mainBody);
		splashLayout = new FrameLayout(appContext);
		FrameLayout.LayoutParams splashParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		splashLayout.setLayoutParams(splashParams);
		splashLayout.setClickable(true);
		ImageView splashView = new ImageView(appContext);
		if (!newSplash.equals("")) {
			FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			splashView.setLayoutParams(imageParams);
			String savedSplash = settings.getString("savedsplash", "");
			// A saved splash address containing "_ani." marks a wide image that pans. Its width is
			// the larger of 450 dp and heightPixels * 900 / 1280; on a 1920-pixel-tall screen that
			// is 1350 px, wider than the screen, so the translation below has room to move.
			if (savedSplash.contains("_ani.")) {
				DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
				int screenWidth = AppUtils.dpToPx(appContext, 450);
				int imageWidth = metrics.heightPixels * 900 / 1280;
				if (screenWidth <= imageWidth) screenWidth = imageWidth;
				splashView.getLayoutParams().width = screenWidth;
			}
			BitmapFactory.Options bitmapOpt = new BitmapFactory.Options();
			// A sample size of 1 decodes the stored file at full resolution.
			bitmapOpt.inSampleSize = 1;
			
			Bitmap bitmap = BitmapFactory.decodeFile(newSplash, bitmapOpt);
			splashView.setImageBitmap(bitmap);
			if (savedSplash.contains("_ani.")) {
				// The animated splash is held for 5 seconds, close to its 5000 ms animation plus
				// the 500 ms start delay.
				isSplashBlink = true;
				splashShowTime = 5;
			}
			splashView.setScaleType(ScaleType.FIT_XY);
		}
		else {
			FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			splashView.setLayoutParams(imageParams);
			splashView.setImageResource(R.drawable.splash_android);
			splashView.setScaleType(ScaleType.CENTER_CROP);
		}
		splashView.setVisibility(View.VISIBLE);
		splashLayout.addView(splashView);
		// The splash frame is clickable and sits over the body, so it takes touches until the
		// fade-out.
		bodyLayout.addView(splashLayout);
		
		if (appUid.equals("")) {
			// With no stored uid, this asks the provider for one but passes false so the splash is
			// not ended early.
			initAppUid(false);
		}

		// Forces a new registration once the device id is older than 15 days
		if (AppUtils.EXPIRE_DEVICE_ID && !deviceId.equals("") && unixTime+(60*60*24*15) < System.currentTimeMillis()/1000) {
			// Clearing both values forces the Google ad id fetch and push registration below to
			// run again.
			deviceId = "";
			appGaid = "";
		}
		if (appGaid.equals("")) new AdIdFetchTask(this).execute();
		
		// When push registration starts, the splash timer is not scheduled on this path; it is
		// scheduled only when there is a stored device id or Play services are unavailable.
		if (deviceId.equals("")) {
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(this);
				registerGcm();
			}
			else {
				scheduleSplashEnd();
			}
		} else {
			scheduleSplashEnd();
		}
		
		txtEncode = settings.getString("txtencode", "utf-8");
		tabMenuSet = settings.getString("tabstyle", "");
		// With no stored tab style, a black bar with the "default_1" set is used.
		if (tabMenuSet.equals("")) tabMenuSet = "#000000|default_1";
		bottomMenuShow = settings.getBoolean("bottom_menu_show", AppUtils.DEFAULT_BOTTOM_MENU_SHOW);
		bottomMenuAni = settings.getBoolean("bottom_menu_ani", AppUtils.DEFAULT_BOTTOM_MENU_ANI);
		String sets = settings.getString("tab_menu_sets", "");
		finishPopupEnabled = settings.getBoolean("finish_popup", false);
		finishAppPopupEnabled = settings.getBoolean("finish_app_popup", false);
		homeUrl = settings.getString("homeurl", "");
		// The bottom-menu animation is turned off whenever the menu is hidden.
		if (!bottomMenuShow && bottomMenuAni) bottomMenuAni = false;
		if (!sets.equals("")) {
			String[] tabMenuSets = sets.split(Pattern.quote("{|}"));
			for (int i = 0; i < tabMenuSets.length; i++) {
				if (!tabMenuSets[i].equals("")) {
					String[] tabMenuItem = tabMenuSets[i].split(Pattern.quote("{}"));
					if (i == 0) {
						tabTitle1 = tabMenuItem[0];
						tabUrl1 = tabMenuItem.length > 1 ? tabMenuItem[1] : "";
					}
					else if (i == 1) {
						tabTitle2 = tabMenuItem[0];
						tabUrl2 = tabMenuItem.length > 1 ? tabMenuItem[1] : "";
					}
					else if (i == 2) {
						tabTitle3 = tabMenuItem[0];
						tabUrl3 = tabMenuItem.length > 1 ? tabMenuItem[1] : "";
					}
					else if (i == 3) {
						tabTitle4 = tabMenuItem[0];
						tabUrl4 = tabMenuItem.length > 1 ? tabMenuItem[1] : "";
					}
					else if (i == 4) {
						tabTitle5 = tabMenuItem[0];
						tabUrl5 = tabMenuItem.length > 1 ? tabMenuItem[1] : "";
					}
					else if (i == 5) {
						tabTitle6 = tabMenuItem[0];
						tabUrl6 = tabMenuItem.length > 1 ? tabMenuItem[1] : "";
					}
				}
			}
		}
		
		if (!appUid.equals("")) {
			// The app uid cookie is set on the domain of the home URL, or of the base URL when
			// there is none. It is then synced with CookieSyncManager before API 21 and flushed
			// after.
			String cookieUrl = homeUrl.equals("") ? AppUtils.getBaseUrl() : homeUrl;
			cookieUrl = AppUtils.getDomain(cookieUrl);
			CookieManager cManager = CookieManager.getInstance();
			cManager.setCookie(cookieUrl,  "bars_uuid=" + appUid);
			if (Build.VERSION.SDK_INT < 21) CookieSyncManager.getInstance().sync();
			else CookieManager.getInstance().flush();
		}		
		
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
		SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swype_layout);
		LinearLayout bottomMenu = (LinearLayout) findViewById(R.id.bottomMenu);
		webView = (DalrofenWebView) findViewById(R.id.webview);
		ImageButton backBtn, forwardBtn, homeBtn, reloadBtn, newsBtn;
		backBtn = (ImageButton) findViewById(R.id.prevBtn);
		backBtn.setTag(tabTitle1);
		forwardBtn = (ImageButton) findViewById(R.id.nextBtn);
		forwardBtn.setTag(tabTitle2);
		homeBtn = (ImageButton) findViewById(R.id.homeBtn);
		homeBtn.setTag(tabTitle3);
		reloadBtn = (ImageButton) findViewById(R.id.reloadBtn);
		reloadBtn.setTag(tabTitle4);
		newsBtn = (ImageButton) findViewById(R.id.newsBtn);
		newsBtn.setTag(tabTitle5);
		ImageButton settingBtn = (ImageButton) findViewById(R.id.settingBtn);
		settingBtn.setTag(tabTitle6);
		// The overlay watches the soft keyboard, hides the bottom menu while the keyboard is up
		// and shows it again afterwards.
		KeyboardAwareView keyboardAwareView = new KeyboardAwareView(this);
		addContentView(keyboardAwareView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

		keyboardAwareView
				.setOnShownKeyboard(new HideLayoutCallbackImpl(this, bottomMenuShow, bottomMenu));

		keyboardAwareView
				.setOnHiddenKeyboard(new ShowLayoutCallbackImpl(this, bottomMenuShow, bottomMenu));

		// The stored home URL is passed as the default, so an empty one falls back to the base URL
		// inside resolveLaunchUrl.
		String splashUrl = resolveLaunchUrl(homeUrl);
		webView.init(this, txtEncode, progressBar, refreshLayout, bodyLayout, 0, bottomMenu, tabMenuSet, true,
				        bottomMenuShow, bottomMenuAni, backBtn, forwardBtn, homeBtn, reloadBtn, newsBtn, settingBtn, null, null);
		webView.homeUrl = homeUrl.equals("") ? AppUtils.getBaseUrl() : homeUrl;

		webView.tabUrl1 = tabUrl1;
		webView.tabUrl2 = tabUrl2;
		webView.tabUrl3 = tabUrl3;
		webView.tabUrl4 = tabUrl4;
		webView.tabUrl5 = tabUrl5;
		webView.tabUrl6 = tabUrl6;
		
		if (isSplashBlink) {
			int yTranslate = AppUtils.dpToPx(appContext, 90);
			// Moves the splash image left by 90 dp and holds it there (fillAfter), showing the
			// part of the wide image that starts off screen.
			Animation splashAni = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -yTranslate, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			splashAni.setFillAfter(true);
			splashAni.setDuration(5000);
			splashAni.setStartOffset(500);
			splashView.startAnimation(splashAni);
		}
		
		openBannerOrUrl(splashUrl);
		
	}
	
	private void scheduleSplashEnd() {
		// The Handler is created on the main thread, so MainRefreshRunnable runs there after
		// splashShowTime seconds, e.g. 2 gives 2000 ms.
		new Handler().postDelayed(new MainRefreshRunnable(this), splashShowTime*1000);
	}
	
	private void openBannerOrUrl(String splashUrl) {
		if (!splashUrl.equals("") && splashUrl.contains("dalrofen://bannerLink")) {
			postBannerPoint(splashUrl.split(Pattern.quote("dalrofen://bannerLink?"))[1]);
		}
		else {
			webView.loadUrlWithReferer(splashUrl, "");
		}
	}
	
	private void startSplashFadeOut(){
		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		String statusSet = settings.getString("status_set", "");

		// The "status_set" preference is split on "|", and "#000000" is used when it is empty; the
		// parts go to the listener that handles the end of the fade.
		String[] statusSets = (statusSet.equals("") ? "#000000" : statusSet).split(Pattern.quote("|"));
				
		AlphaAnimation splashAni = new AlphaAnimation(1.0f, 0.0f);
		splashAni.setFillAfter(true);
		splashAni.setDuration(300);
		splashAni.setAnimationListener(new StatusBarAnimationListener(this, statusSets));

		splashLayout.startAnimation(splashAni);
	}
	
	/**
	 * Always resets popupOpen, so the next back press on the main view starts the exit
	 * confirmation over. The retarget cart page also gets a "bars_vcode" cookie holding the
	 * current Unix time for seven days. The news, push and coupon feeds open with a top bar and
	 * slide in from the side; every other page slides up.
	 */
	private void openWebviewActivity(String url) {
		webView.popupOpen = false;
		Boolean isTopBar = false;
		String aniType = "up";
		if (url.contains("/API4.5/app_retarget_cart.php")) {
			setCookieWithExpire("bars_vcode=" + (System.currentTimeMillis() / 1000));
		}
		if (url.contains("/API4.5/news_feed.php") || url.contains("/API4.5/push_feed.php")
				|| url.contains("/API4.5/app_coupon.php")) {
			isTopBar = true;
			aniType = "side";
		}

		Intent intent = new Intent(appContext, WebviewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
		        Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("isApi", true);
		intent.putExtra("isTopbar", isTopBar);
		intent.putExtra("url", url);
		intent.putExtra("ani", aniType);
		startActivity(intent);
		if (aniType.equals("side")) overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
		else overridePendingTransition(R.anim.slide_in_up, R.anim.scale_down);
		
	}
	
	/**
	 * Applies the first element of the "result" array when its code is "1": it stores counters,
	 * flags and versions, syncs the lock screen service, settles update and popup flags, and shows
	 * any message and the startup popups. When the code differs but the element has "init", the
	 * app log is sent again. JSON errors are caught and leave the preferences as they were.
	 */
	final void applyServerConfig(String appResponse) {
		String nowVersion = AppUtils.getAppVersion(appContext);
		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		SharedPreferences.Editor editor;
		String notToday = settings.getString("notToday", "");
		String notTodayRp = settings.getString("notToday_rp", "");
		int badgeNews = settings.getInt("badge_news", 0);
		String newNews = settings.getString("newnews", "");
		int badgeCoupon = settings.getInt("badge_coupon", 0);
		String newCoupon = settings.getString("newcoupon", "");
		Boolean lockEnable = settings.getBoolean("lockEnable", false);
		showAppPopup = false;
		
		try {
			JSONObject responseObj = new JSONObject(appResponse);
			JSONArray jArray = responseObj.getJSONArray("result");
			JSONObject resultObject = jArray.getJSONObject(0);
			if (resultObject.getString("code").equals("1")) {
				editor = settings.edit();
				
				editor.putString("expire", resultObject.getString("expire"));
				
				if (!resultObject.getString("newnews").equals("")) {
					// A badge goes up only when the server sends a new id. For example, stored id
					// "n5" with badge 2 and server id "n6" gives badge 3 and stores "n6"; the same
					// id keeps 2, and an empty id changes nothing.
					editor.putInt("badge_news", (resultObject.getString("newnews").equals(newNews) ? badgeNews : (badgeNews + 1)));
					editor.putString("newnews", resultObject.getString("newnews"));
				}
				if (!resultObject.getString("newcoupon").equals("")) {
					editor.putInt("badge_coupon", (resultObject.getString("newcoupon").equals(newCoupon) ? badgeCoupon : (badgeCoupon + 1)));
					editor.putString("newcoupon", resultObject.getString("newcoupon"));
				}					
				editor.putInt("apppoint", Integer.parseInt(resultObject.getString("point")));
				editor.putBoolean("loginPoint", 
							(resultObject.getString("loginpoint").equals("Y") || resultObject.getString("loginpoint").equals("V") ? true : false));
				editor.putBoolean("lockScreen", resultObject.getString("lockscreen").equals("Y") ? true : false);
				editor.putString("updatever", resultObject.getString("updatever"));
				editor.putString("txtencode", resultObject.getString("txtencode"));
				editor.putBoolean("isAddShortcut", (resultObject.getString("addshortcut").equals("Y") ? true : false));
				editor.putString("packagename", resultObject.getString("packagename"));
				// Layout and behaviour settings are replaced only when "update" is non-empty.
				// initMainView reads the splash, tab and menu values on the next launch, while the
				// finish-popup flags change at once.
				if (!resultObject.getString("update").equals("")) {
					finishPopupEnabled = resultObject.getString("finish_popup").equals("Y") ? true : false;
					finishAppPopupEnabled = resultObject.getString("finish_app_popup").equals("Y") ? true : false;
					editor.putBoolean("auto_login", resultObject.getString("auto_login").equals("Y") ? true : false);
					editor.putString("cscall", resultObject.getString("cscall"));
					editor.putString("settings_menu", resultObject.getString("settings_menu"));
					editor.putString("settings_links", resultObject.getString("settings_links"));
					editor.putString("splash", resultObject.getString("splash"));
					editor.putInt("splash_showtime", Integer.parseInt(resultObject.getString("splash_showtime")));
					editor.putInt("push_confirm", Integer.parseInt(resultObject.getString("push_confirm")));
					editor.putString("tabstyle", resultObject.getString("tabstyle"));
					editor.putString("status_set", resultObject.getString("status_set"));
					editor.putBoolean("bottom_menu_show", resultObject.getString("bottom_menu_show").equals("Y") ? true : false);
					editor.putBoolean("bottom_menu_ani", resultObject.getString("bottom_menu_ani").equals("Y") ? true : false);
					editor.putString("tab_menu_sets", resultObject.getString("tab_menu_set"));
					editor.putBoolean("finish_popup", finishPopupEnabled);
					editor.putBoolean("finish_app_popup", finishAppPopupEnabled);
					editor.putString("homeurl", resultObject.getString("homeurl"));
					editor.putString("update", resultObject.getString("update"));
				}
				editor.putString("retarget_set", resultObject.getString("retarget").toString());
				// Lock screen mode follows the server only when the user has it enabled: "N" turns
				// it off and stops the service, and "Y" restarts the service.
				if(resultObject.getString("lockscreen").equals("N") && lockEnable) {
					editor.putBoolean("lockEnable", false);
					Intent lockscreenIntent = new Intent(appContext, LockScreenService.class);
					stopService(lockscreenIntent);
				}else if(resultObject.getString("lockscreen").equals("Y") && lockEnable) {
					Intent lockscreenIntent = new Intent(appContext, LockScreenService.class);
					startService(lockscreenIntent);
				}
				editor.commit();
				// An update is offered only when the server version differs and
				// AppUtils.isNewerThan judges it newer; forceupdate is kept for the dialog choice.
				if (!resultObject.getString("updatever").equals(nowVersion)) {
					updateAvailable = AppUtils.isNewerThan(nowVersion, resultObject.getString("updatever"));
					forceUpdateType = resultObject.getString("forceupdate");
				}
				// The app popup is skipped when it was dismissed for today ("notToday" holds
				// today's date); the finish popup is skipped in the same way through
				// "notToday_rp".
				if(resultObject.getString("appopup").equals("Y") && !notToday.equals(AppUtils.getTodayDate())) showAppPopup = true;
				if (finishAppPopupEnabled && notTodayRp.equals(AppUtils.getTodayDate())) finishAppPopupEnabled = false;
				if(!resultObject.getString("msg").equals("")) {
					boolean isPopup = resultObject.getString("msg_pop").equals("1") ? true : false;
					showMessage(resultObject.getString("msg"), isPopup);
				}
				
				showStartupPopups();
			} else if (resultObject.has("init")) {
				sendAppLog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs the stored account into the shop. The "cafe24" host has its own JSON login; every other
	 * host gets a form post built from "shop_login_param", whose "|"-separated parts name the id
	 * field, the password field and then extra pairs. For example "user|pass|keep=1" gives
	 * "user=<id>&pass=<password>&keep=1", both values URL-encoded. With fewer than two parts, or a
	 * missing id, password or login URL, nothing is sent. The post goes out after a cookie sync
	 * and a 2000 ms delay, with action "reload".
	 */
	private void loginShopAccount() {
		String dalrofenId;
		String shopPw;
		String loginUrl;
		String loginParam;
		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		if (settings.getString("shop_host", "").equals("cafe24")) {
			loginCafe24();
		}
		else {
			dalrofenId = settings.getString("dalrofenID", "");
			shopPw = settings.getString("shop_key", "");
			if (!shopPw.equals("")) {
				try {
					shopPw = AppUtils.decryptAes(shopPw);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			loginUrl = settings.getString("shop_login_exe", "");
			if (!dalrofenId.equals("") && !shopPw.equals("") && !loginUrl.equals("")) {
				loginParam = settings.getString("shop_login_param", "");
				String[] params = loginParam.split(Pattern.quote("|")); 
				if (params.length < 2) return;
				loginParam = params[0] + "=" + AppUtils.urlEncode(dalrofenId) + "&" + params[1] + "=" + AppUtils.urlEncode(shopPw);
				if (params.length > 2) {
					for (int i=2; i<params.length; i++) {
						loginParam += "&" + params[i];
					}
				}
				reloadAfterCookieSync(loginUrl, loginParam, "reload", 2000);
			}
		}
	}
	
	/**
	 * Reports an opened push message to push_checker.php with the uid, language and reward member
	 * fields; MessageRewardResponseListener gets the reply together with the preferences.
	 */
	private void checkPushMessage(String msgIdx) {
    	String appLang = Locale.getDefault().getLanguage();
    	SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		String appUid = settings.getString("app_uid", "");
		String rewardId = settings.getString("dalrofenID", "");
		String rewardType = settings.getString("mem_type", "");
    	
		MessageRewardRequest mRewardRequest = new MessageRewardRequest(this, Request.Method.POST, "https://api.appservice.example/API4.5/push_checker.php",
                new MessageRewardResponseListener(this, settings),
                new MessageRewardErrorListener(this), 
                appUid, appLang, msgIdx, rewardId, rewardType);

		VolleySingleton.getInstance(appContext).getRequestQueue().add(mRewardRequest);
	}
	
	/**
	 * Downloads the server splash only when its address is set and differs from the "savedsplash"
	 * recorded by saveSplashImage.
	 */
	private void showSplashImageIfChanged() {
		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		String image = settings.getString("splash", "");
		String savedSplash = settings.getString("savedsplash", "");
		if (!image.equals("") && !image.equals(savedSplash)) {
			downloadSplashImage(image);
		}
	}
	
	private void downloadSplashImage(String urlStr) {
		BitmapResponseListener bitmapResponseListener = new BitmapResponseListener(this);
		MessageErrorListener messageErrorListener = new MessageErrorListener(this);		
		// Max width and height of 0 let Volley decode the image at full size; the bitmap goes to
		// BitmapResponseListener and errors go to MessageErrorListener.
		ImageRequest mImgRequest = new ImageRequest(urlStr, bitmapResponseListener, 0, 0,
				ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, messageErrorListener);
		VolleySingleton.getInstance(appContext).getRequestQueue().add(mImgRequest);
	}
	
	@SuppressLint("SdCardPath")
	private boolean isRooted() {
	    // Reports root when any of these su binaries or superuser packages exists on disk.
	    String[] paths = { "/sbin/su", "/system/su", "/system/sbin/su", "/system/xbin/su", "/data/data/com.noshufou.android.su", "/system/app/Superuser.apk" };
	    for (int i = 0; i < paths.length; i++) {
	        File file = new File(paths[i]);
	        if (file.exists()) {
	        	return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Sends the launcher's INSTALL_SHORTCUT broadcast for this activity, with the app name and
	 * launcher icon. The "duplicate" extra set to false asks the launcher not to add a second
	 * copy.
	 */
	private void createShortcut() {
		String packageName = appContext.getPackageName();
		
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.setClassName(appContext, packageName + ".MainActivity");
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		  Intent intent = new Intent();
		  intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		  intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		  intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
		    Intent.ShortcutIconResource.fromContext(appContext,
		      R.drawable.ic_launcher));
		  intent.putExtra("duplicate", false);
		  intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		  sendBroadcast(intent);
	}
	
	/**
	 * Stores the push id with its registration time in Unix seconds; initMainView measures the
	 * 15-day expiry from "reg_time". The parameter hides the static field, which this method
	 * leaves unchanged.
	 */
	final void saveDeviceId(String deviceId) {
		Long unixTime = System.currentTimeMillis()/1000;
		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("device_id", deviceId);
		editor.putLong("reg_time", unixTime);
		editor.commit();
	}
	
	/**
	 * Ends the splash. The shortcut is created at most once, because "isShortcut" is committed
	 * before the broadcast. A pending targetUrl is opened and urlOpened set, so showStartupPopups
	 * later skips the app popup. The app log is sent last.
	 */
	final void finishSplashAndLoad() {
		startSplashFadeOut();

		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		boolean isShortCut = settings.getBoolean("isShortcut", false);
		if (settings.getBoolean("isAddShortcut", AppUtils.DEFAULT_ADD_SHORTCUT) && !isShortCut) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("isShortcut", true);
			editor.commit();
			createShortcut();
		}

		if (!targetUrl.equals("")) {
			urlOpened = true;
			openWebviewActivity(targetUrl);
			targetUrl = "";
		}
		
		sendAppLog();
	}
	
	private void setCookieWithExpire(String cookie) {
		String cookieUrl = AppUtils.getDomain(AppUtils.getBaseUrl());
		// Cookies set here expire after 60*60*24*7 = 604800 seconds, i.e. seven days, and are set
		// on the base URL's domain.
		String expires = AppUtils.getExpiresDate(60*60*24*7);
		cookie += "; expires=" + expires;
		CookieManager cManager = CookieManager.getInstance();
		cManager.setCookie(cookieUrl, cookie);
		if (Build.VERSION.SDK_INT < 21) CookieSyncManager.getInstance().sync();
		else CookieManager.getInstance().flush();
	}
	
	/**
	 * Builds a new update dialog for the stored "updatever", pointing at the server's
	 * "packagename" or this app's own package, and dismisses any dialog already showing first.
	 * "force1" gives only a market button, "force2" a market and a quit button, and anything else
	 * an optional yes/no.
	 */
	private void showUpdateDialog() {
		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		String version = settings.getString("updatever", "1.0");
		String packageName = "";
		if (settings.getString("packagename", "").equals("")) {
			packageName = appContext.getPackageName();
		}
		else {
			packageName = settings.getString("packagename", "");
		}
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
		if (forceUpdateType.equals("force1")) {
			updateDialog = new CustomDialog(appContext, getString(R.string.app_name), String.format(getString(R.string.update_version_force), version), "", Gravity.CENTER,
					getString(android.R.string.yes), new MarketDialogClickListener(this, packageName));
		}
		else if (forceUpdateType.equals("force2")) {
			updateDialog = new CustomDialog(appContext, getString(R.string.app_name), String.format(getString(R.string.update_version_force), version),
					Gravity.CENTER, getString(android.R.string.yes), getString(R.string.quit), new MarketLinkClickListener(this, packageName), 
					new DismissAndExitListener(this));
		}
		else {
			updateDialog = new CustomDialog(appContext, getString(R.string.app_name), String.format(getString(R.string.update_version), version), Gravity.CENTER,
					getString(android.R.string.yes), getString(android.R.string.no), new MarketPopupClickListener(this, packageName), 
					new DismissDialogListener(this));
		}
		updateDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back presses are handled in order: history in the popup window, then closing the popup,
		// then history in the main view, then the exit sequence. The first press with no history
		// shows the finish prompt and sets popupOpen; a second press finishes the activity. goBack
		// and openWebviewActivity reset popupOpen.
		if (webView.popupWindowShown && webView.popupWebView.canGoBack()) {
			webView.popupWebView.goBack();
		}
		else if (webView.popupWindowShown) {
			if (Build.VERSION.SDK_INT < 19)
				webView.popupWebView.loadUrl("javascript:self.close();");
			else
				runOnUiThread(new CloseWebViewRunnable(this));
		}
		else if (webView.canGoBack()) {
			webView.popupOpen = false;
			webView.goBack();
		}
		else {
			if (!webView.popupOpen) {
				handleBackFinish();
				webView.popupOpen = true;
			}
			else {
				finish();
			}
		}
	}
	
	/**
	 * Chooses the exit prompt: the server's finish page when enabled, else a yes/no dialog, else a
	 * long toast.
	 */
	private void handleBackFinish() {
		if (finishAppPopupEnabled) {
			openWebviewActivity("https://api.appservice.example/API4.5/app_finish_popup.php");
		}
		else if (finishPopupEnabled) {	
			updateDialog = new CustomDialog(appContext, getString(R.string.app_name), String.format(getString(R.string.back_finish_popup), getString(R.string.app_name)), 
					Gravity.CENTER, getString(android.R.string.yes), getString(android.R.string.no), new FinishPopupListener(this),
					new DisableFlagPopupListener(this));
			updateDialog.show();
		}
		else {
			Toast toast = Toast.makeText(appContext, getString(R.string.back_finish), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Posts the app log with device, version, ids and push state to app_log.php; ShopUrlListener
	 * gets the reply. Defaults used: push counts as enabled when "pushEnable" was never stored,
	 * member type "1" and app code "0".
	 */
	private void sendAppLog() {
		String appVersion = AppUtils.getAppVersion(appContext);
		String buildVersion = Build.VERSION.RELEASE;
		String buildModel = Build.MODEL;
		String appLang = Locale.getDefault().getLanguage();
		
		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		String appUid = settings.getString("app_uid", "");
		String appAdId = settings.getString("app_gaid", "");
		String deviceId = settings.getString("device_id", "");
		String appRefer = settings.getString("app_refer", "");
		String rewardId = settings.getString("dalrofenID", "");
		String rewardType = settings.getString("mem_type", "1");
		String appCode = settings.getString("update", "0");
		boolean pushEnable = settings.getBoolean("pushEnable", false);
		if (!settings.contains("pushEnable")) pushEnable = true;
		String pushArg = pushEnable ? "1" : "0";
		

    	AppInitRequest appLogRequest = new AppInitRequest(this, Request.Method.POST, "https://api.appservice.example/API4.5/app_log.php", 
			    	new ShopUrlListener(this), new ShopUrlErrorListener(this), appUid, appAdId, appLang, appVersion, 
			        appRefer, pushArg, deviceId, buildModel, buildVersion, rewardId, rewardType, appCode);
	
    	VolleySingleton.getInstance(appContext).getRequestQueue().add(appLogRequest);		
	}
	
	/**
	 * Runs once the server config has been applied: it refreshes the badges, checks the splash,
	 * may open the app popup, then records today's date in initState. Only one of three prompts is
	 * shown: a service-end dialog, else the update dialog, else the push agreement. The notice
	 * screen is decided separately.
	 */
	private void showStartupPopups() {
		webView.refreshBadges(true);
		showSplashImageIfChanged();
	
		if (showAppPopup && !urlOpened) {
			openWebviewActivity("https://api.appservice.example/API4.5/app_popup.php");
		}
		initState = AppUtils.getTodayDate();
		
		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		String messageCheckDate = settings.getString("pushAgreeCheckDate", "");
		SharedPreferences.Editor editor;
		boolean pushEnable = settings.getBoolean("pushEnable", false);
		int pushConfirm = settings.getInt("push_confirm", 0);
		String popupConfirm = settings.getString("notice_confirm", "");
		String expire = settings.getString("expire", "");
		// When push is on but the ps1 or ps2 preference is missing, ps1, ps2 and ps4 are all
		// switched on.
		if (pushEnable && (!settings.contains("ps1") || !settings.contains("ps2"))) {
			editor = settings.edit();
			editor.putBoolean("ps1", true);
			editor.putBoolean("ps2", true);
			editor.putBoolean("ps4", true);
			editor.commit();
		}
	
		Boolean showNotice;
		if (expire.equals("Y")) {
			new AlertDialog.Builder(appContext).setIcon(R.drawable.ic_launcher)
			 					 .setTitle(getString(R.string.app_name)).setMessage(getString(R.string.service_end))				
			 					 .setPositiveButton(getString(android.R.string.ok), new ExitPromptListener(this)).show();
		} 
		else if (updateAvailable) {
			showUpdateDialog();
		} else if (!pushEnable && (messageCheckDate.equals("") || 
				(pushConfirm > 0 && AppUtils.daysSince(messageCheckDate) >=  pushConfirm))) {
			webView.showPushAgree();
		}
	
		// The notice screen opens for a Korean locale until "notice_confirm" holds a value.
		if (popupConfirm.equals("") && Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())){
			showNotice = true;
		}
		else {
			showNotice = false;
		}
		if (showNotice) {
			Intent intent = new Intent(appContext, NoticeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | 
				        Intent.FLAG_ACTIVITY_NO_USER_ACTION); 
			startActivity(intent);
		}
	}
	
	/**
	 * Logs in through the hosted shop's SSL login with the stored id and decrypted key.
	 * JSONObject.quote escapes quotes and backslashes in both values, and the system http.agent is
	 * sent as the user agent. LoginTokenListener receives the reply together with the preferences.
	 */
	private void loginCafe24() {
		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);	
		String dalrofenId = settings.getString("dalrofenID", ""); 
		String shopPw = settings.getString("shop_key", "");
		try {
			shopPw = AppUtils.decryptAes(shopPw);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!dalrofenId.equals("") && !shopPw.equals("")) {
			String ua = System.getProperty("http.agent");
			String loginData = "{\"adminLoginForm::member_id\":" + JSONObject.quote(dalrofenId) + ",\"adminLoginForm::member_passwd\":" + JSONObject.quote(shopPw) +
					",\"adminLoginForm::check_save_id\":\"\"}";
			AuthStringRequest loginRequest = new AuthStringRequest(this, Request.Method.POST, "https://login2.cafe24ssl.com/crypt/AuthSSLManagerV2.php",
		    		new LoginTokenListener(this, settings), new ShopErrorListener(this), loginData, ua);
		
			VolleySingleton.getInstance(appContext).getRequestQueue().add(loginRequest);
		}
	}
	
	public void injectCafe24ShopNum() {
		if (Build.VERSION.SDK_INT < 19) {
			webView.loadUrl("javascript:if(typeof EC_SDE_SHOP_NUM !== 'undefined'){self.location.href='dalrofen://cafe24ECNUM?'+EC_SDE_SHOP_NUM;}");
		}
		else {
			runOnUiThread(new Cafe24NumRunnable(this));
		}
	}
	
	public void loadAppUrl(String url) {
		if (url.startsWith("dalrofen://")) {
			if (url.startsWith("dalrofen://js_")) {
				String script = url.replaceFirst("dalrofen://js_", "");
				if (Build.VERSION.SDK_INT < 19) {
					webView.loadUrl("javascript:" + script);
				}
				else {
					runOnUiThread(new EvaluateScriptRunnable(this, script));
				}
			}
			else {
				String httpUrl = url.replaceFirst("dalrofen://", "http://");
				webView.loadUrlWithReferer(httpUrl, "");
			}
		}
		else {
			webView.loadUrlWithReferer(url, "");
		}
	}
	
	/**
	 * Syncs or flushes cookies first, so the delayed LoadUrlRunnable uses the newest cookies; it
	 * receives the action, URL and post data after delay milliseconds.
	 */
	public void reloadAfterCookieSync(String url, String postData, String action, int delay) {
		if (Build.VERSION.SDK_INT < 21) CookieSyncManager.getInstance().sync();
		else CookieManager.getInstance().flush();
		new Handler().postDelayed(new LoadUrlRunnable(this, action, url, postData), delay);
	}
	
	/**
	 * Returns false when Play services are missing or outdated; when the user can fix the problem,
	 * the platform's error dialog is shown first.
	 */
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	        	GooglePlayServicesUtil.getErrorDialog(resultCode, this, 
	                        50000).show();
	        }
	        return false;
	    }
	    return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		setContentView(R.layout.activity_main);
		appContext = this;
		// Loads AsyncTask on the main thread first
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
		}
		boolean suExecuted = false;
		try {
			// If the su command can be started the device is treated as rooted; a failing exec is
			// ignored and only the file check in isRooted is left.
			Runtime.getRuntime().exec("su").destroy();
			suExecuted = true;
		} catch (Exception e) {
		}
		if (suExecuted || isRooted()) {
			new AlertDialog.Builder(appContext).setIcon(R.drawable.ic_launcher)
								 .setTitle(getString(R.string.app_name)).setMessage(getString(R.string.rooting_check))
								 .setPositiveButton(getString(android.R.string.ok), new ExitDialogListener(this)).show();
		}
		if (Build.VERSION.SDK_INT < 21) {
			// Before API 21 the CookieSyncManager must exist before getInstance is called in the
			// sync calls elsewhere in this class.
			CookieSyncManager.createInstance(this);
		}
		CookieManager.getInstance().setAcceptCookie(true);
		initMainView();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		webView.onActivityResult(requestCode, resultCode, intent);
	}
	
	public void setTabBadge(int tabId, int val) {
		// The badge view is found by name, so tabId 3 looks up "tabBadge3"; a value of 0 or less
		// hides it.
		TextView badge = (TextView) findViewById(getResources().getIdentifier("tabBadge" + tabId, "id", getPackageName()));
		if (val > 0) {
			badge.setText(val+"");
			badge.setVisibility(View.VISIBLE);
		}
		else {
			badge.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
		if (Build.VERSION.SDK_INT < 21) CookieSyncManager.getInstance().startSync();

		// Returning from the background cancels the pending retarget notification scheduled on
		// leaving.
		if ( ((DalrofenApplication) getApplication()).isReturnedToForeground() ) {
			cancelRetargetNotification();
		}
		if (!initState.equals("init")) webView.refreshBadges(false);
		
		// Auto login runs again after more than 1800 seconds away; for example, paused at 1000 and
		// resumed at 2801 logs in again.
		if (AppUtils.getAutoLogin(appContext) && lastActiveTime != -1 && lastActiveTime + 1800 < System.currentTimeMillis()/1000) {
			loginShopAccount();
		}
		// Once the startup popups have run, the log is sent again whenever the date has changed
		// since then.
		if (!initState.equals("init") && !initState.equals(AppUtils.getTodayDate())) sendAppLog();
		if (!pendingLoadUrl.equals("")) {
			if (pendingLoadUrl.equals("reload")) webView.reload();
			else webView.loadUrl(pendingLoadUrl);
			pendingLoadUrl = "";
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		webView.pauseTimers();
		if (Build.VERSION.SDK_INT < 21) CookieSyncManager.getInstance().stopSync();
		lastActiveTime = System.currentTimeMillis()/1000;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.clearCache((File) null);
		webView.clearCache(true);
		webView.stopLoading();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.destroy();
		webView = null;
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager.createInstance(this);
		    CookieManager.getInstance().removeAllCookie();
		}
		if ( ((DalrofenApplication) getApplication()).isOnlyActivityStarted() ) {
			scheduleRetargetNotification();
		}
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if ( ((DalrofenApplication) getApplication()).isOnlyActivityStarted() ) {
			scheduleRetargetNotification();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (null != intent
				&& !intent.toString().contains("category.LAUNCHER")) {
			setIntent(intent);
			String splashUrl = resolveLaunchUrl("");
			if (!targetUrl.equals("")) {
				urlOpened = true;
				openWebviewActivity(targetUrl);
				targetUrl = "";
			}
			openBannerOrUrl(splashUrl);
		}
	}

	/**
	 * Sends the current push setting with the uid, push id, member id and language to
	 * push_state.php; DecodedUrlListener receives the reply.
	 */
	public void sendPushState() {
		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		String appUid = settings.getString("app_uid", "");
    	String gcmId = settings.getString("device_id", "");
    	String rewardId = settings.getString("dalrofenID", "");
    	
    	boolean pushEnable = settings.getBoolean("pushEnable", false);	
    	String appLang = Locale.getDefault().getLanguage();
    	
    	PushAgreeRequest pushAgreeRequest = new PushAgreeRequest(this, Request.Method.POST, "https://api.appservice.example/API4.5/push_state.php",
    		new DecodedUrlListener(this), new AppErrorListener(this), appUid, gcmId, pushEnable, rewardId, 
            appLang);
	
    	VolleySingleton.getInstance(appContext).getRequestQueue().add(pushAgreeRequest);
	}
			
	private void registerGcm() {
        new GcmRegisterTask(this).execute(null, null, null);
	}
	
	/**
	 * Posts the banner id with app and member fields through the main web view, so the server's
	 * reply page is shown there.
	 */
	public void postBannerPoint(String rid) {
		String postData = "app_id=YOUR_APP_ID";
		postData += "&app_os=android";
		String appVersion = AppUtils.getAppVersion(appContext);
		postData += "&app_ver=" + appVersion;
		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		String appUid = settings.getString("app_uid", "");
		postData += "&app_uid="+appUid;
		String appLang = Locale.getDefault().getLanguage();		
		postData += "&app_lang="+appLang;
		String rewardId = settings.getString("dalrofenID", "");
		postData += "&reward_id=" + rewardId;
		String rewardType = settings.getString("mem_type", "");
		postData += "&reward_type=" + rewardType;
		postData += "&rid=" + rid;
		
		webView.postUrl("https://api.appservice.example/API4.5/check_banner_point.php", postData.getBytes());
	}
	
	/**
	 * Schedules one local retarget notification from the "retarget_set_data" JSON, and only when
	 * push and retargeting are enabled. The hour count is the part of "time" before ":", so "3:00"
	 * gives 3 hours; with no title or time, or zero hours, nothing is scheduled. Request code 0
	 * with FLAG_CANCEL_CURRENT replaces the alarm from any earlier call.
	 */
	private void scheduleRetargetNotification() {
		SharedPreferences settings = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		boolean pushEnable = settings.getBoolean("pushEnable", false);
		int hours = 0;
		long retTime;
		String image = "";
		String txtColor = "";
		boolean retargetEnabled = settings.getBoolean("ps_retarget", true);
		String retSets = settings.getString("retarget_set_data", "");
		Boolean etiquetteTime = settings.getBoolean("ps_etiquette", true);
		if (pushEnable && retargetEnabled && !retSets.equals("")) {
			String title = "";
			String times = "";
			try {
				JSONObject responseObj = new JSONObject(retSets.toString());
				if (responseObj.has("title") && !responseObj.getString("title").equals(""))
					title = responseObj.getString("title");
				
				if (responseObj.has("time") && !responseObj.getString("time").equals(""))
					times = responseObj.getString("time");
				
				if (responseObj.has("img") && !responseObj.getString("img").equals("")) 
					image = responseObj.getString("img");
				
				if (responseObj.has("text_color") && !responseObj.getString("text_color").equals(""))
					txtColor = responseObj.getString("text_color");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (title.equals("") || times.equals("")) return;
			
			hours = Integer.parseInt(times.split(Pattern.quote(":"))[0]);
			
			if(hours <= 0) return;
			
			AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
			Intent notiIntent = new Intent(appContext, NotiReceiver.class);
			notiIntent.putExtra("title", getString(R.string.app_name));
			notiIntent.putExtra("notice_title", "");
			notiIntent.putExtra("msg", title);
			notiIntent.putExtra("msg_type", "retarget");
			notiIntent.putExtra("msg_idx", "");
			notiIntent.putExtra("set_time_count", 1);
			notiIntent.putExtra("image_url", image);
			notiIntent.putExtra("short_cut", "https://api.appservice.example/API4.5/app_retarget_cart.php");
			notiIntent.putExtra("text_color", txtColor);
			notiIntent.putExtra("popup", "");
			
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, notiIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			retTime = System.currentTimeMillis()+(60*60*1000L*hours);
			
			// Keeps the notification out of the night hours
			if(etiquetteTime) {
				Date date = new Date(retTime);
				String compareStr = "";
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
				compareStr = formatter.format(date);
				
				if(AppUtils.isInTimeRange("21:00", "08:00", compareStr)) {
					if(AppUtils.isInTimeRange("21:00", "23:59", compareStr)) {
						formatter = new SimpleDateFormat("yyyy-MM-dd 20:50:00.0", Locale.getDefault());
					}else {
						formatter = new SimpleDateFormat("yyyy-MM-dd 08:10:00.0", Locale.getDefault());
					}

					Timestamp tsDate = Timestamp.valueOf(formatter.format(date));
					retTime = tsDate.getTime();
				}
			}
			// RTC alarms do not wake the device; the notification fires when the device is next
			// awake after retTime.
			alarmManager.set(AlarmManager.RTC, retTime, pendingIntent);
		}
	}
	
	/**
	 * Intent matching ignores extras, so this intent with request code 0 finds the PendingIntent
	 * built in scheduleRetargetNotification; the alarm and the PendingIntent are both cancelled.
	 */
	private void cancelRetargetNotification() {
		Intent notiIntent = new Intent(appContext, NotiReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
