/*
 * Embeds a WebView that is both the page host and the bridge between page scripts and the native
 * app. Pages navigate to custom-scheme URLs that `handleScheme` routes by prefix to native
 * actions: storing badge counts, points and member data in one private SharedPreferences file,
 * opening further activities, showing pop banners, and calling page callbacks through `runScript`.
 * An optional six-button bottom menu is restyled from a saved `color|theme` string and slides up
 * or down via `animateMenu`. `init` must run first, since nearly every method reads `activity`,
 * `rootLayout`, `bottomMenu` or `progressDialog` that only it assigns.
 */
package com.dalrofen.playment;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint checks for enabling JavaScript and for newer API calls are suppressed for the whole class;
 * the calls that need API 19 or 21 are guarded by SDK_INT checks further down.
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class DalrofenWebView extends WebView {

	// Close button for the popup web view; `removePopups` detaches it from `rootLayout` together
	// with `popupWebView`.
	Button closeButton;
	
	// Timer and task behind the progress animation: `startProgress` replaces both, and
	// `stopProgress` cancels them and clears the task, so a non-null `progressTask` means a timer
	// is running.
	private Timer progressTimer;
	private TimerTask progressTask;

	// Bottom-menu buttons in slot order, prev through settings; a button's position plus one is
	// the tab number that `updateBadge` reports and that `applyTabStyle` hands to its click
	// listener.
	private ArrayList menuButtons = new ArrayList();
	private ImageButton prevButton, nextButton, homeButton, reloadButton, newsButton, settingsButton;

	Activity activity;
	SwipeRefreshLayout refreshLayout;
	ProgressBar progressBar;
	RelativeLayout rootLayout;
	Dialog progressDialog;
	CustomDialog noticeDialog, pushDialog, loginDialog;

	public WebView popupWebView, hiddenWebView;
	public String scriptCode = "";

	// Per-slot URLs from the saved tab menu set, read by `handleTabAction` by tab number; an empty
	// value makes most actions fall back to a built-in address or do nothing.
	public String tabUrl1 = "";
	public String tabUrl2 = "";
	public String tabUrl3 = "";
	public String tabUrl4 = "";
	public String tabUrl5 = "";
	public String tabUrl6 = "";
	public String targetUrl = "";

	// Vertical offset in pixels subtracted from the menu position in `adjustLayoutHeight` to size
	// the refresh layout.
	private int topOffset = 0;
	// Value `advanceProgress` climbs toward quickly; `progress` is the float actually shown, in
	// the 0–100 range of the progress bar.
	int progressTarget = 0;
	private float progress = 0;
	
	// File URI created for a camera shot in `openFileChooser`.
	private Uri cameraImageUri;

	boolean swipeRefreshing = false;
	// Flags read and set by the page client and listener classes handed `this`; within this file
	// only `shopLogin` sets `loadFailed`, and `openSettings` and `openPopupWindow` clear
	// `popupOpen`.
	boolean homeLoading = false;
	boolean loadFailed = false;
	public boolean popupWindowShown = false, popupOpen = false, fromSettings = false;
	// Either "side" or "up"; `closeWindow` picks the exit animation from it.
	public String animDirection = "side";
	
	// Page loaded by the "home" tab action, with `homeLoading` raised first.
	public String homeUrl = "";

	// Set once from `init`; when false the bottom menu is hidden and menu buttons, styles and
	// animations are skipped.
	boolean bottomMenuEnabled = false;
	private boolean touchMode = false;
	LinearLayout bottomMenu;
	// Menu geometry in pixels: `expandedY` is the menu's top when shown, `currentY` its present
	// top (equal to `expandedY` or `expandedY + menuHeight`), and `menuHeight` is 50dp converted
	// in `init`.
	float currentY, expandedY, menuHeight, lastScrollY, scrollOffset, pageScale;
	boolean trackingTouch = false, pullDownArmed = false;

	// Product number remembered from a prdNo message and used once by the next shopOrder message,
	// then cleared.
	private String productNo = "";
	// "up" or "down" once the page asks to show or hide the menu; starts empty so the first
	// request always animates.
	String menuState = "";
	
	final Handler handler = new Handler();
	
	// Pending file-upload callbacks; `onActivityResult` answers and nulls them so each is answered
	// at most once (request code 1 for the single-URI form, 2 for the Lollipop form).
	ValueCallback uploadMessage;
	ValueCallback uploadMessageLollipop;
	
	// The constructors only pass through to WebView; none of the view's own state is ready until
	// `init` is called.
	public DalrofenWebView(Context context) {
		super(context);

	}

	public DalrofenWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public DalrofenWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	// Dims (alpha 90) and disables prev/next buttons when `newPage` is true or history has no step
	// in that direction, otherwise restores full alpha and clicks; buttons with any other tag are
	// left untouched, and nothing happens when the menu is off.
	void updateNavButtons(Boolean newPage) {

		if (bottomMenuEnabled) {
			for (Object object : menuButtons) {
				ImageButton button = (ImageButton) object;
				if (button.getTag().equals("prev")
						|| button.getTag().equals("next")) {
					if (newPage
							|| (button.getTag().equals("prev") && !canGoBack())
							|| (button.getTag().equals("next") && !canGoForward())) {
						button.getBackground().setAlpha(90);
						button.setClickable(false);
					} else {
						button.getBackground().setAlpha(255);
						button.setClickable(true);
					}
				}
			}
		}

	}

	// Walks the buttons with a one-based counter and sets the badge on the tab whose tag equals
	// `key` and is visible; the counter advances for hidden buttons too, so the number passed is
	// the slot position, not the visible position.
	private void updateBadge(String key, int count) {

		int i = 1;

		for (Object object : menuButtons) {
			ImageButton button = (ImageButton) object;

			if (button.getTag().equals(key) && button.getVisibility() == View.VISIBLE) {
				((MainActivity) MainActivity.appContext).setTabBadge(i, count);
			}
			// Incremented for every button so the tab number stays aligned with the slot order.
			i++;
		}

	}

	// Confirmations use a dialog only when no push dialog is on screen; a confirmation arriving
	// while one is showing, and every plain message, falls back to a short toast.
	void showMessage(String message, boolean isConfirm) {

		if (isConfirm && (pushDialog == null || (pushDialog != null && !pushDialog.isShowing()))) {
			pushDialog = new CustomDialog(activity, activity.getString(R.string.app_name),
					message, "", Gravity.CENTER, activity.getString(android.R.string.yes), new DialogDismissListener(this));
			pushDialog.show();
		} else {
			Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
		}

	}

	// Below API 23 permissions are granted at install time, so the check passes; a null list also
	// passes, and the first permission not granted makes the whole check fail.
	boolean checkPermissions(String... permissions) {

		int permissionResult;
		
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}

		if (permissions != null) {
			for (String permission : permissions) {
				permissionResult = android.support.v4.app.ActivityCompat.checkSelfPermission(activity,
						permission);
				if (permissionResult != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}

		return true;
	}

	// Maps tab number 1–6 to its configured URL (any other number leaves it empty) and then acts
	// on the tab's action tag.
	void handleTabAction(String action, int clickedNo) {
		
		String tabUrl = "";
		
		switch (clickedNo) {
			case 1:
				tabUrl = tabUrl1;
				break;
			case 2:
				tabUrl = tabUrl2;
				break;
			case 3:
				tabUrl = tabUrl3;
				break;
			case 4:
				tabUrl = tabUrl4;
				break;
			case 5:
				tabUrl = tabUrl5;
				break;
			case 6:
				tabUrl = tabUrl6;
				break;
			default:
				break;
		}
		
		if (action.equals("prev")) {
			goBack();
		} else if (action.equals("next")) {
			goForward();
		} else if (action.equals("home")) {
			homeLoading = true;
			loadUrl(homeUrl);
		} else if (action.equals("push")) {
			// The feed, coupon and cart tabs use a built-in API address when the slot has no URL
			// of its own.
			openUrl(tabUrl.equals("") ? "https://api2.appservice.example/API4.5/push_feed.php" : tabUrl, "");
		} else if (action.equals("news")) {
			openUrl(tabUrl.equals("") ? "https://api2.appservice.example/API4.5/news_feed.php" : tabUrl, "");
		} else if (action.equals("viewed")) {
			openUrl(tabUrl.equals("") ? "https://api2.appservice.example/API4.5/viewed_items.php" : tabUrl,
					activity.getString(R.string.tab_viewed));
		} else if (action.equals("coupon")) {
			openUrl(tabUrl.equals("") ? "https://api2.appservice.example/API4.5/app_coupon.php" : tabUrl, "");
		} else if (action.equals("cart")) {
			openUrl(tabUrl.equals("") ? "https://api2.appservice.example/API4.5/app_retarget_cart.php" : tabUrl,
					activity.getString(R.string.tab_cart));
		} else if (action.equals("my") || action.equals("delivery")
				|| action.equals("category") || action.equals("facebook")
				|| action.equals("instagram") || action.equals("twitter")
				|| action.equals("kakaostory")) {
			
			// Looks up a title string named "tab_" plus the action, so each of these actions needs
			// a matching string resource.
			int resId = activity.getResources().getIdentifier("tab_" + action, "string", activity.getPackageName());
			
			openUrl(tabUrl, activity.getString(resId));
		} else if (action.equals("share")) {
			share();
		} else if (action.equals("settings")) {
			openSettings();
		} else if (action.equals("reload")) {
			// The first call empties the app's cache directory through the overload below; the
			// second is WebView's own `clearCache(true)`, which also drops disk files.
			clearCache(null);
			clearCache(true);
			reload();
		} else if (action.equals("close")) {
			closeWindow();
		} else if (action.equals("more")) {
			openUrl(tabUrl.equals("") ? "dalrofen://js_dalrofen_more_tabmenu()" : tabUrl, "");
		} else if (!action.contains("custom") && !tabUrl.equals("")) {
			openUrl(tabUrl, "");
		}

	}

	// Custom-scheme URLs are handled here; a "js_" form runs the rest as page script, for example
	// a URL ending in `js_foo()` runs `foo()`. Any other custom-scheme URL is rewritten to http
	// and loaded in this view, and ordinary URLs open a new WebviewActivity.
	void openUrl(String url, String title) {

		boolean isApi = false;

		if (url.contains("dalrofen://")) {

			if (url.startsWith("dalrofen://js_")) {
				runScript(url.replaceFirst("dalrofen://js_", ""));
			} else {
				url = url.replaceFirst("dalrofen://", "http://");

				// open in webview
				loadUrl(url);
			}
		} else {

			// These four API pages are flagged so the opened WebviewActivity gets `isApi` set to
			// true.
			if (url.contains("/API4.5/news_feed.php") || url.contains("/API4.5/app_coupon.php")
					|| url.contains("/API4.5/reward_list.php") || url.contains("/API4.5/app_retarget_cart.php")) {
				isApi = true;
			}

			// open in webview activity
			Intent intent = new Intent(this.activity, WebviewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("isApi", isApi);
			intent.putExtra("isTopbar", true);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			intent.putExtra("fromSettings", false);
			intent.putExtra("ani", "side");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.scale_down);
		}

	}

	// Dispatches a custom-scheme URL by prefix; the first matching prefix wins, so a new command
	// whose name begins with an existing one must be placed before it. Most commands carry their
	// argument after the first '?', read as `params[1]` of a split on '?'.
	final void handleScheme(String item) {

		if (item.startsWith("dalrofen://showSettings")) {
			openSettings();
		} else if (item.startsWith("dalrofen://shareUrl")) {
			share();
		} else if (item.startsWith("dalrofen://loginCert")) {
			handleLoginCert(item);
		} else if (item.startsWith("dalrofen://cafe24ECNUM")) {
			setMemType(item);
		} else if (item.startsWith("dalrofen://pushAgree")) {
			showPushAgree();
		} else if (item.startsWith("dalrofen://lockAgree")) {
			
			// Toggles the lock-screen service: a running service is turned off; otherwise, if the
			// user agreed and is logged in, it is turned on, and if not logged in a login prompt
			// is shown. Without prior agreement nothing happens.
			SharedPreferences settings = activity.getSharedPreferences(
					"co.kr.dalrofen.playment", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			String userId = settings.getString("dalrofenID", "");
			boolean lockServiceAgree = settings.getBoolean("lockScreen", false);
			boolean isLockServiceRunning = settings.getBoolean("lockEnable",
					false);

			if (isLockServiceRunning) {
				editor.putBoolean("lockEnable", false);
				editor.commit();

				activity.stopService(new Intent(activity,
						LockScreenService.class));

				Toast.makeText(activity,
						activity.getString(R.string.toast_msg_lock_disable),
						Toast.LENGTH_SHORT).show();
			} else if (lockServiceAgree && !isLockServiceRunning){
				
				if (userId.equals("")) {
					loginDialog = new CustomDialog(activity, activity.getString(R.string.app_name),
							String.format(activity.getString(R.string.login_guide), activity.getString(R.string.app_name)),
							Gravity.CENTER, activity.getString(android.R.string.yes), activity.getString(android.R.string.no),
							new ReloadClickListener(this), new CancelClickListener(this));
					loginDialog.show();
				} else {
					editor.putBoolean("lockEnable", true);
					editor.commit();

					activity.startService(new Intent(activity,
							LockScreenService.class));

					BannerManager.init(activity);

					Toast.makeText(activity,
							activity.getString(R.string.toast_msg_lock_enable),
							Toast.LENGTH_SHORT).show();
				}
				
			}
			
		} else if (item.startsWith("dalrofen://checkAppPoint")) {
			checkAppPoint();
		} else if (item.startsWith("dalrofen://appPointList")) {
			openAppPointList();
		} else if (item.startsWith("dalrofen://goMain")) {

			// The regex strips the command and an optional '?', leaving the target URL, possibly
			// empty.
			String url = item.replaceFirst("dalrofen:\\/\\/goMain\\??", "");
			
			// Inside a WebviewActivity the current window (and SettingsActivity when opened from
			// settings) is closed so the main screen is on top before it loads the URL.
			if (this.activity.getClass().getSimpleName().equals("WebviewActivity")) {
				if (fromSettings) {
					((SettingsActivity) SettingsActivity.context).finish();
				}
				
				closeWindow();
			}
			
			if (!url.equals("")) {
				((MainActivity) MainActivity.appContext).loadAppUrl(url);
			}

		} else if (item.startsWith("dalrofen://appPopup")) {

			String url = item.replaceFirst("dalrofen:\\/\\/appPopup\\??", "");
			
			if (!url.equals("")) {
				openPopupWindow(url);
			}

		} else if (item.startsWith("dalrofen://appointReset")) {

			// Only a value of digits is stored as the new point total; anything else leaves the
			// stored total unchanged.
			String[] params = item.split("\\?");

			Pattern pattern = Pattern.compile("[0-9]+");
			Matcher matcher;

			if (params.length > 1 && !params[1].equals("")) {
				matcher = pattern.matcher(params[1]);
				if (matcher.matches()) {
					SharedPreferences settings = activity.getSharedPreferences(
							"co.kr.dalrofen.playment", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("apppoint", Integer.parseInt(params[1]));
					editor.commit();
				}
			}

		} else if (item.startsWith("dalrofen://getAppPoint")) {

			String[] params = item.split("\\?");
			SharedPreferences settings = activity.getSharedPreferences(
					"co.kr.dalrofen.playment", Context.MODE_PRIVATE);
			int appPoint = settings.getInt("apppoint", 0);

			if (params.length > 1) {
				// Calls the page function named after '?' with the stored point total, e.g.
				// `cb(120);`.
				runScript(params[1] + "(" + appPoint + ");");
			}

		} else if (item.startsWith("dalrofen://window")) {

			// Same as `openUrl`'s activity launch but with no top bar and with `isBottom` set.
			String url = item.replaceFirst("dalrofen:\\/\\/window\\??", "");

			if (!url.equals("")) {
				Intent intent = new Intent(this.activity,
						WebviewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("isApi", false);
				intent.putExtra("isTopbar", false);
				intent.putExtra("isBottom", true);
				intent.putExtra("url", url);
				intent.putExtra("fromSettings", false);
				intent.putExtra("ani", "side");
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_right,
						R.anim.scale_down);
			}
		} else if (item.startsWith("dalrofen://safari")) {

			// Hands the URL to any external app that handles ACTION_VIEW.
			String url = item.replaceFirst("dalrofen:\\/\\/safari\\??", "");

			if (!url.equals("")) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				activity.startActivity(intent);
			}
		} else if (item.startsWith("dalrofen://shopCoupon")) {

			openUrl("https://api2.appservice.example/API4.5/app_coupon.php",
					activity.getString(R.string.settings_menu_coupon));
		} else if (item.startsWith("dalrofen://shopNews")) {

			openUrl("https://api2.appservice.example/API4.5/news_feed.php", "");
		} else if (item.startsWith("dalrofen://shopPush")) {

			openUrl("https://api2.appservice.example/API4.5/push_feed.php", "");
		} else if (item.startsWith("dalrofen://shopStat")) {
			sendStat(item);
		} else if (item.startsWith("dalrofen://prdNo")) {

			String[] params = item.split("\\?");

			if (params.length > 1 && !params[1].equals("")) {
				productNo = params[1];
			}
		} else if (item.startsWith("dalrofen://shopOrder")) {

			// An order is reported only after a prdNo message; otherwise it is ignored.
			if (!productNo.equals("")) {
				String[] params = item.split("\\?");

				// Builds a JSON-like body; with product 123 and an argument `"qty":2` the text
				// after '?' becomes `{"op":"order","prdno":"123","qty":2}`. The prefix differs
				// from the other commands, but `sendStat` only reads what follows '?'.
				item = "byapps://shopStat?{\"op\":\"order\",\"prdno\":\"" + productNo + "\"";

				// The argument is appended raw unless it is the literal string "null".
				if (params.length > 1 && !params[1].equals("null")) {
					item += "," + params[1];
				}

				item += "}";

				// Cleared before sending so the same product is never reported twice.
				productNo = "";
				sendStat(item);
			}

		} else if (item.startsWith("dalrofen://viewImage")) {

			String[] params = item.split("\\?");

			if (params.length > 1) {
				Intent intent = new Intent(activity, TouchImageViewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("imgurl", params[1]);
				activity.startActivity(intent);
			}
			
		} else if (item.startsWith("dalrofen://fileChooser")) {
			
			// Only API 19 uses this page-driven chooser; other API levels ignore the command.
			if (Build.VERSION.SDK_INT == 19) {
				
				String[] params = item.split("\\?");
				String acceptType = "";
				
				if (params.length > 1 && !params[1].equals("")) {
					acceptType = params[1];
				}
	
				if (!acceptType.equals("")) {
					FileChooser.getInstance(activity, this).openFileChooser(acceptType);
				}
			}
			
		} else if (item.startsWith("dalrofen://getUId")) {

			String[] params = item.split("\\?");

			if (params.length > 1 && !params[1].equals("")) {
				sendUid(params[1]);
			}
		} else if (item.startsWith("dalrofen://checkNewMessage")) {

			String[] params = item.split("\\?");

			SharedPreferences settings = activity.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
			int news = settings.getInt("badge_news", 0);
			int push = settings.getInt("badge_push", 0);

			if (params.length > 1) {
				// Calls the page function with the stored news and push counts, e.g. `cb(3,1);`.
				runScript(params[1] + "(" + news + "," + push + ");");
			}
		} else if (item.startsWith("dalrofen://checkUpdate")) {

			String[] params = item.split("\\?");

			SharedPreferences settings = activity.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
			String latestVer = settings.getString("updatever", "1.0");
			String appVer = AppUtils.getAppVersion(activity);

			if (params.length > 1) {
				// Passes the installed version and the saved latest version as quoted strings; the
				// latest defaults to "1.0" when never stored.
				runScript(params[1] + "('" + appVer + "','" + latestVer + "');");
			}
		} else if (item.startsWith("dalrofen://hideBottomMenu")) {

			// With the menu enabled the state is only changed (and animated) when it differs; with
			// it disabled the menu view is just shown or hidden without animation.
			if (bottomMenuEnabled) {
				if (!menuState.equals("down")) {
					menuState = "down";
					animateMenu();
				}
			} else {
				bottomMenu.setVisibility(View.GONE);
			}
		} else if (item.startsWith("dalrofen://showBottomMenu")) {
			
			if (bottomMenuEnabled) {
				if (!menuState.equals("up")) {
					menuState = "up";
					animateMenu();
				}
			} else {
				bottomMenu.setVisibility(View.VISIBLE);
			}
		} else if (item.startsWith("dalrofen://tabstyle")) {

			String[] params = item.split("\\?");

			if (params.length > 1) {
				applyTabStyle(params[1]);
			}
		} else if (item.startsWith("dalrofen://popAction")) {

			// The rest of the URL after the command is the popup's JSON.
			String json = item.replaceFirst("dalrofen:\\/\\/popAction\\??", "");

			if (!json.equals("")) {
				showPopup(json);
			}
		} else if (item.startsWith("dalrofen://popClose")) {

			String id = item.replaceFirst("dalrofen:\\/\\/popClose\\??", "");

			if (!id.equals("")) {
				removeBanner(id);
			}
		} else if (item.startsWith("dalrofen://badgeNews")) {

			String[] params = item.split("\\?");

			if (params.length > 1 && !params[1].equals("")) {
				updateBadgeCount(params[1], "news");
			}
		} else if (item.startsWith("dalrofen://badgePush")) {

			String[] params = item.split("\\?");

			if (params.length > 1 && !params[1].equals("")) {
				updateBadgeCount(params[1], "push");
			}
		} else if (item.startsWith("dalrofen://badgeCart")) {

			String[] params = item.split("\\?");

			if (params.length > 1 && !params[1].equals("")) {
				updateBadgeCount(params[1], "cart");
			}
		} else if (item.startsWith("dalrofen://badgeCoupon")) {

			String[] params = item.split("\\?");

			if (params.length > 1 && !params[1].equals("")) {
				updateBadgeCount(params[1], "coupon");
			}
		} else if (item.startsWith("dalrofen://badgeViewed")) {

			String[] params = item.split("\\?");

			if (params.length > 1 && !params[1].equals("")) {
				updateBadgeCount(params[1], "viewed");
			}
		} else if (item.startsWith("dalrofen://shopLogin")) {

			String url = item.replaceFirst("dalrofen:\\/\\/shopLogin", "");

			// With nothing after the command the login target becomes "reload"; otherwise the
			// leading '?' is dropped and the rest is the target.
			shopLogin(!url.equals("") ? url.replaceFirst("\\?", "") : "reload");
		} else if (item.startsWith("dalrofen://shopLogout")) {

			logout();
		} else if (item.startsWith("dalrofen://setAlarm")) {

			String params = item.replaceFirst("dalrofen:\\/\\/setAlarm", "").replaceFirst("\\?", "");

			if (!params.equals("")) {
				setAlarm(params);
			}
		} else if (item.startsWith("dalrofen://unsetAlarm")) {

			unsetAlarm();
		} else if (item.startsWith("dalrofen://title")) {

			String[] params = item.split("\\?");

			if (params.length > 1 && !params[1].equals("")) {
				// Only a WebviewActivity has a top bar title to set; in other activities the
				// command does nothing.
				if (this.activity.getClass().getSimpleName().equals("WebviewActivity")) {
					((WebviewActivity) WebviewActivity.appContext).setTopBarTitle(params[1]);
				}
			}
		} else if (item.startsWith("dalrofen://showMsg")) {

			String[] params = item.split("\\?");
			String msg = "";

			if (params.length > 1) {
				msg = params[1];
				// Percent-encoded text is decoded; if decoding fails the raw text is shown.
				try {
					msg = URLDecoder.decode(msg, "utf-8");
				} catch (UnsupportedEncodingException e) { }
				showMessage(msg, false);
			}
			
		} else if (item.startsWith("dalrofen://finish")) {
			closeWindow();
		}

	}

	// Sets, increments or decrements the stored badge count for `type`. Digits replace the value;
	// "add" adds one; "down" subtracts one but never goes below zero (0 stays 0); any other value
	// writes nothing. Badges are redrawn in every case.
	final void updateBadgeCount(String count, String type) {

		Pattern pattern = Pattern.compile("[0-9]+");

		SharedPreferences settings = activity.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		if (!count.equals("") && pattern.matcher(count).matches()) {

			editor.putInt("badge_" + type, Integer.parseInt(count));
			editor.commit();
		} else if (count.equals("add")) {

			count = "" + (settings.getInt("badge_" + type, 0) + 1);

			editor.putInt("badge_" + type, Integer.parseInt(count));
			editor.commit();
		} else if (count.equals("down")) {

			count = "" + (settings.getInt("badge_" + type, 0) - 1);

			if (Integer.parseInt(count) < 0) {
				count = "0";
			}

			editor.putInt("badge_" + type, Integer.parseInt(count));
			editor.commit();
		}

		refreshBadges(false);

	}

	// Adds an invisible web view to `rootLayout` with its own chrome and page clients and a
	// no-cache policy; `init` creates it only inside MainActivity.
	private void initHiddenWebView() {
		hiddenWebView = new WebView(activity);
		rootLayout.addView(hiddenWebView);

		// set for webview
		hiddenWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		hiddenWebView.getSettings().setJavaScriptEnabled(true);
		hiddenWebView.getSettings().setBuiltInZoomControls(true);
		hiddenWebView.getSettings().setDisplayZoomControls(false);
		hiddenWebView.getSettings().setSupportZoom(true);
		hiddenWebView.getSettings().setUseWideViewPort(true);
		hiddenWebView.getSettings().setLoadWithOverviewMode(true);
		hiddenWebView.getSettings().setDomStorageEnabled(true);
		hiddenWebView.setVisibility(View.GONE);

		hiddenWebView.setWebChromeClient(new JsDialogChromeClient(this));
		hiddenWebView.setWebViewClient(new PageFinishedClient(this));

		// set for cookie
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		if (android.os.Build.VERSION.SDK_INT >= 21) {
			cookieManager.setAcceptThirdPartyCookies(hiddenWebView, true);
		}
	}

	// Applies a `color|theme` style string. The color must be '#' plus 3, 6 or 8 lowercase hex
	// digits or it becomes white; when the theme part is missing it comes from the saved style,
	// defaulting to "default_1", or to "default_4" when the saved style has no theme. The color
	// itself always comes from the argument.
	private void applyTabStyle(String style) {

		ImageButton button;

		int i = 1;

		String[] params = style.split(Pattern.quote("|"));

		Pattern pattern = Pattern.compile("#([0-9a-f]{3}|[0-9a-f]{6}|[0-9a-f]{8})");

		if (!pattern.matcher(params[0]).matches()) {
			params[0] = "#ffffff";
		}

		String theme;

		if (params.length < 2) {
			SharedPreferences settings = activity.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
			style = settings.getString("tabstyle", "");

			if (style.equals("")) {
				style = "#000000|default_1";
			}

			String[] styleParams = style.split(Pattern.quote("|"));
			theme = (styleParams.length > 1) ? styleParams[1] : "default_4";

		} else {
			theme = params[1];
		}

		Boolean isDarkColor = AppUtils.isDarkColor(params[0]);

		// White uses a background drawable instead of a plain fill.
		if (params[0].equals("#ffffff")) {
			bottomMenu.setBackgroundResource(R.drawable.line_bg);
		} else {
			bottomMenu.setBackgroundColor(Color.parseColor(params[0]));
		}

		// Dark backgrounds use the "_w" icon set, and pressed icons use the opposite set.
		String themeColor = isDarkColor ? "_w" : "";
		String pressedThemeColor = !themeColor.equals("_w") ? "_w" : "";

		for (Object object : menuButtons) {
			button = (ImageButton) object;

			// Icon names are built as "tab_" + theme + "_" + tag + suffix, e.g. theme default_1,
			// tag home on a dark color gives `tab_default_1_home_w`.
			int imgResource = activity.getResources().getIdentifier(
					"tab_" + theme + "_" + button.getTag() + themeColor,
					"drawable", activity.getPackageName());
			button.setBackgroundResource(imgResource);

			button.setOnTouchListener(new TabTouchListener(this, theme, pressedThemeColor, themeColor));
			// The one-based slot number given here is the `clickedNo` that `handleTabAction` turns
			// into a tab URL.
			button.setOnClickListener(new PageActionClickListener(this, i));

			i++;
		}

	}

	// Blocks the calling thread for half a second; an interruption just ends the wait early.
	final void pause() {

		try {
			Thread.sleep(500);
		} catch (Exception ex) {}

	}

	// Builds a popup from JSON keys typ, ico, id, bgc, txt, img and url and adds it to
	// `rootLayout` with an animation. If parsing fails part way, fields read before the failure
	// keep their values and the rest keep the defaults (a "pop" with the "alert" icon).
	private void showPopup(String json) {

		String popType = "pop";
		String icon = "alert";
		String id = "";
		String bgColor = "";
		String text = "";
		String image = "";
		String url = "";

		try {
			JSONObject jObject = new JSONObject(json);

			if (jObject.has("typ")) {
				popType = jObject.getString("typ");
			}
			if (jObject.has("ico")) {
				icon = jObject.getString("ico");
			}
			if (jObject.has("id")) {
				id = jObject.getString("id");
			}
			if (jObject.has("bgc")) {
				bgColor = jObject.getString("bgc");
			}
			if (jObject.has("txt")) {
				text = jObject.getString("txt");
			}
			if (jObject.has("img")) {
				image = jObject.getString("img");
			} else {
				image = "";
			}
			if (jObject.has("url")) {
				url = jObject.getString("url");
			} else {
				url = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int iconResource = 0;
		boolean isPop = popType.equals("pop") ? true : false;
		boolean isCart = icon.equals("cart");
		RelativeLayout.LayoutParams params;

		// add layout for pop banner
		final RelativeLayout layout = new RelativeLayout(activity);

		// A banner with an id replaces any banner already tagged with that id, so repeated
		// messages never stack copies.
		if (!id.equals("") && popType.equals("banner")) {
			removeBanner(id);
			layout.setTag("ban" + id);
		}

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// A "pop" is a 100dp circle holding a 48dp icon drawable named "pop_" plus the icon key.
		if (popType.equals("pop")) {

			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(params);
			layout.getLayoutParams().width = layout.getLayoutParams().height = AppUtils
					.dpToPx(activity, 100);
			layout.setBackgroundResource(R.drawable.pop_circle);

			if (!bgColor.equals("")) {
				((GradientDrawable) layout.getBackground()).setColor(Color
						.parseColor(bgColor));
			}

			iconResource = activity.getResources().getIdentifier(
					"pop_" + icon, "drawable", activity.getPackageName());

			// add pop icon
			ImageView popButton = new ImageView(activity);
			popButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			popButton.getLayoutParams().width = popButton.getLayoutParams().height = AppUtils
					.dpToPx(activity, 48);
			popButton.setBackgroundResource(iconResource);
			layout.addView(popButton);

		} else if (popType.equals("banner")) {

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params.setMargins(0, 0, 0, AppUtils.dpToPx(activity, 55));
			layout.setLayoutParams(params);
			layout.getLayoutParams().width = AppUtils.dpToPx(activity, 216);
			layout.getLayoutParams().height = AppUtils.dpToPx(activity, 105);
			layout.setBackgroundResource(R.drawable.pop_banner);
			layout.setClickable(true);

			if (!bgColor.equals("")) {
				((GradientDrawable) layout.getBackground()).setColor(Color
						.parseColor(bgColor));
			}

			// add pop text or pop image, then the close button
			if (!image.equals("")) {
				// add image
				NetworkImageView imageView = new NetworkImageView(activity);
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				imageView.setLayoutParams(params);
				imageView.getLayoutParams().width = AppUtils.dpToPx(activity, 216);
				imageView.getLayoutParams().height = AppUtils.dpToPx(activity, 105);
				layout.addView(imageView);
				ImageLoader imageLoader = VolleySingleton
						.getInstance(activity).getImageLoader();
				imageLoader.get(
						image,
						ImageLoader.getImageListener(imageView,
								R.drawable.pop_coupon,
								R.drawable.pop_alert));
				imageView.setImageUrl(image, imageLoader);
				if (!url.equals("")) {
					imageView.setOnClickListener(new ButtonActionClickListener(
							this, url, layout));
				}

			} else if (!text.equals("")) {

				try {
					text = URLDecoder.decode(text, "utf-8");
				} catch (UnsupportedEncodingException e) {
				}

				// add text
				TextView textView = new TextView(activity);
				textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				textView.setGravity(Gravity.CENTER);
				textView.getLayoutParams().width = AppUtils.dpToPx(activity, 216);
				textView.getLayoutParams().height = AppUtils.dpToPx(activity, 105);
				// Negative extra spacing tightens lines so multi-line text fits the 105dp height.
				textView.setLineSpacing(-20.0F, 1.0F);

				layout.addView(textView);

				textView.setTextColor(AppUtils.getCompatColor(activity,
						R.color.text_white));
				textView.setText(Html.fromHtml(text));
				
				if (!url.equals("")) {
					textView.setOnClickListener(new ScriptDismissClickListener(this, url, layout));
				}
			}

			// add close button
			ImageButton button = new ImageButton(activity);
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			button.setLayoutParams(params);
			button.getLayoutParams().width = button.getLayoutParams().height = AppUtils
					.dpToPx(activity, 18);
			button.setBackgroundResource(R.drawable.pop_close);
			layout.addView(button);
			button.setOnClickListener(new DismissLayoutClickListener(this, layout));
		}

		// add layout
		rootLayout.addView(layout);

		// start animation
		AnimatorSet set = new AnimatorSet();
		// First animation runs from 400 (banner) or 0.1 (pop) to 1, then a second runs from 1 to
		// 0.8; both values go to listener classes together with `isPop` and the layout.
		ValueAnimator scaleAni = ValueAnimator.ofFloat(popType.equals("banner") ? 400.0F
				: 0.1F, 1);
		scaleAni.setDuration(500);
		scaleAni.setInterpolator(new BounceInterpolator());
		scaleAni.addUpdateListener(new ScaleOrSlideListener(this, isPop, layout));

		ValueAnimator translateAni = ValueAnimator.ofFloat(1, 0.8F);
		translateAni.setDuration(500);
		translateAni.setInterpolator(new BounceInterpolator());
		translateAni.addUpdateListener(new ScaleOrSlideBannerListener(this, isPop, layout));

		// set animation end listener
		set.addListener(new RemoveLayoutOnAnimationEndListener(this, isPop, layout, isCart));

		// The second animation is chained after the first, so together they take one second.
		set.play(scaleAni);
		set.play(translateAni).after(scaleAni);
		set.start();

	}

	// Rebuilds `scriptCode`, a snippet that loads an external script and queues settings through a
	// global function, including the saved app UID and a retarget flag that is "Y" only when the
	// saved value is exactly "Y".
	private void buildScript() {
		SharedPreferences settings = activity.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);

		scriptCode = "(function(b,a,r,s){b[s]=b[s]||function(c,d){b[s][c]=d};var aa=a.createElement(r);aa.type='text/javascript';aa.async=true;aa.defer=true;aa.charset='utf-8';aa.src='//s3.ap-northeast-2.amazonaws.com/appservice-api/v4.5/appservice_api.min.js';if(a.body!=null) a.body.appendChild(aa); else{var bb=a.getElementsByTagName(r)[0];bb.parentNode.insertBefore(aa,bb);}})(window,document,'script','barsQ');"
				+ "barsQ('caid','YOUR_APP_ID');"
				+ "barsQ('cdid','app');"
				+ "barsQ('cuid','');"
				+ "barsQ('uuid','" + settings.getString("app_uid", "")
				+ "');"
				+ "barsQ('rtsc','"
				+ (settings.getString("retarget_set", "").equals("Y") ? "Y"
				: "N") + "');" + "barsQ('os','android');";
	}

	// Banners are found by the "ban" + id tag set in `showPopup`; an unknown id is ignored.
	private void removeBanner(String id) {
		final RelativeLayout prevLayout = (RelativeLayout) rootLayout
				.findViewWithTag("ban" + id);

		if (prevLayout != null) {
			rootLayout.removeView(prevLayout);
		}
	}

	// Closes the window only inside a WebviewActivity; the exit animation is a slide down for "up"
	// windows and to the right otherwise.
	final void closeWindow() {

	    final String className = activity.getClass().getSimpleName();

		if (className.equals("WebviewActivity")) {

			activity.finish();
			if (animDirection.equals("up")) {
				activity.overridePendingTransition(R.anim.scale_up,
						R.anim.slide_out_down);
			} else {
				activity.overridePendingTransition(R.anim.scale_up,
						R.anim.slide_out_right);
			}
		}

	}

	// Opens the URL in a WebviewActivity without a top bar, marked "up" so it slides in from
	// below.
	private void openPopupWindow(String url) {
		popupOpen = false;

		Intent intent = new Intent(this.activity, WebviewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("isApi", true);
		intent.putExtra("isTopbar", false);
		intent.putExtra("url", url);
		intent.putExtra("ani", "up");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_up, R.anim.scale_down);

	}

	// Cookies for the domain of the current page; the result can be null, which `openSettings`
	// checks.
	final String getCookie() {
		String domain = AppUtils.getDomain(this.getUrl());
		CookieManager cookieManager = CookieManager.getInstance();

		return cookieManager.getCookie(domain);
	}
	
	final void finishAllActivities() {
		android.support.v4.app.ActivityCompat.finishAffinity(activity);
	}

	// Calls the named page function with app UID, push flag, lock flag, app id and member type,
	// e.g. `fn('u1',true,false,'id','1');`.
	private void sendUid(String fn) {
		SharedPreferences settings = activity.getSharedPreferences(
				"co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		String appUid = settings.getString("app_uid", "");
		boolean push = settings.getBoolean("pushEnable", false);
		boolean lock = settings.getBoolean("lockEnable",
				false);
		String memType = settings.getString("mem_type", "1");
		String appId = "YOUR_APP_ID";

		runScript(fn + "('" +appUid + "',"+ push + "," + lock + ",'" + appId  + "','" + memType + "');");
	}

	// Restarts the bar at zero and cancels any running timer before scheduling a new one, so only
	// one timer ever drives `advanceProgress`.
	final void startProgress() {
		this.progressBar.setVisibility(View.VISIBLE);
		progressTarget = 0;
		progress = 0;

		if (progressTask != null) {
			progressTimer.cancel();
			progressTask.cancel();
		}

		progressTask = new PollTimerTask(this);
		progressTimer = new Timer();
		progressTimer.schedule(progressTask, 0, 10);
		// poll every 10 miliseconds
	}

	// Acts only while the current page is on the shop's domain, taken from the saved home URL or
	// else the base URL. The login target is parked in `LoginActivity.pendingUrl` before
	// LoginActivity starts.
	final void shopLogin(String target) {
		SharedPreferences settings = activity.getSharedPreferences(
				"co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		String shopUrl = settings.getString("homeurl", "");
		String shopDomain;

		shopDomain = AppUtils.getDomain(shopUrl
				.equals("") ? AppUtils.getBaseUrl() : shopUrl);

		if (getUrl().toString().contains(shopDomain)) {
			String key = "";

			if (key.equals("")) {
				LoginActivity.pendingUrl = target;

				Intent intent = new Intent(this.activity, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
						| Intent.FLAG_ACTIVITY_NO_USER_ACTION);

				if (this.activity.getClass().getSimpleName()
						.equals("WebviewActivity")) {
					// Tells LoginActivity it was opened from a pop-up web window.
					intent.putExtra("fromPopview", true);
				}

				activity.startActivity(intent);
			} else {

				if (!loadFailed) {
					loadFailed = true;
				}

				loadUrl("");
			}
		}
	}

	// Safe to call repeatedly: the timer is cancelled only while a task exists, and the bar is
	// hidden every time.
	final void stopProgress() {
		if (progressTask != null) {
			progressTimer.cancel();
			progressTask.cancel();
			progressTask = null;
		}
		this.progressBar.setVisibility(View.GONE);
	}

	// Posts the app UID, device language, user id and member type; the response listener gets the
	// preferences and the requested id.
	final void requestLoginCert(String uid) {
		SharedPreferences settings = activity.getSharedPreferences(
				"co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		String appUid = settings.getString("app_uid", "");
		String memType = settings.getString("mem_type", "1");
		String lang = Locale.getDefault().getLanguage();

		LoginCertRequest request = new LoginCertRequest(this,
				Request.Method.POST, "https://api2.appservice.example/API4.5/login_cert_self.php",
				new DalrofenIdResponseListener(this, settings, uid), new ErrorDismissListener(this), appUid, lang, uid, memType);
		
		VolleySingleton.getInstance(activity).getRequestQueue().add(request);
	}

	// Each tick adds 1 while below `progressTarget`, otherwise 0.02. With a target of 60 the bar
	// reaches 60 after about 60 ticks (0.6s), then needs 2000 more ticks (about 20s) to reach 100
	// unless the target rises; at 100 the timer stops.
	final void advanceProgress() {
		progress = (float) (progress + (progressTarget > progress ? 1.0 : 0.02));
		progressBar.setProgress((int) progress);

		if (progress >= 100) {
			stopProgress();
		}
	}

	// A valid id (letters, digits, '_', '@', '.') triggers a certificate request only when it
	// differs from the stored one; a missing or invalid id deletes the stored id and shows a
	// failure toast.
	private void handleLoginCert(String item) {

		SharedPreferences settings = activity.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		String[] params = item.split("\\?");

		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_@.]*$");

		if (params.length > 1 && !params[1].equals("") && pattern.matcher(params[1]).matches()) {
			String uid = settings.getString("dalrofenID", "");
			if (uid.equals("") || !uid.equals(params[1])) {
				requestLoginCert(params[1]);
			}
		} else {

			SharedPreferences.Editor editor = settings.edit();
			editor.remove("dalrofenID");
			editor.commit();

			Toast.makeText(activity, activity.getString(R.string.toast_msg_issue_fail), Toast.LENGTH_LONG).show();
			
		}
		
	}

	// Sizes the refresh layout to end where the menu starts, e.g. menu top 1700 with offset 150
	// gives 1550.
	final void adjustLayoutHeight() {
		refreshLayout.getLayoutParams().height = (int) currentY - this.topOffset;
		refreshLayout.requestLayout();
	}

	// `matches()` with this pattern accepts exactly one digit 1–9. A different member type is
	// stored and the stored user id is removed so login is certified again; the same type changes
	// nothing.
	private void setMemType(String item) {

		String[] params = item.split("\\?");

		Pattern pattern = Pattern.compile("^[1-9]");

		if (params.length > 1 && !params[1].equals("") && pattern.matcher(params[1]).matches()) {
			
			SharedPreferences settings = activity.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
			String selectedMemType = settings.getString("mem_type", "");
			
			if (!params[1].equals(selectedMemType)) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("mem_type", params[1]);
				editor.remove("dalrofenID");
				editor.commit();
			}
			
		}

	}

	// Moves `currentY` to `expandedY` for "up" or `expandedY + menuHeight` for "down" and animates
	// from the old spot. With expandedY 1700 and menuHeight 150, hiding sets currentY to 1850 and
	// slides the menu 150px down.
	final void animateMenu() {

		float prevY = currentY;
		float fromYDelta, toYDelta;
		currentY = menuState.equals("up") ? expandedY
				: expandedY + menuHeight;

		if (menuState.equals("up")) {
			fromYDelta = prevY - expandedY;
			toYDelta = 0;
			// Resets any earlier translation so the animation deltas are measured from
			// `expandedY`.
			bottomMenu.setTranslationY(0);
		} else {
			fromYDelta = 0;
			toYDelta = menuHeight;
		}

		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, fromYDelta, Animation.ABSOLUTE, toYDelta);
		anim.setDuration(300);
		// Keeps the menu at its final offset after the animation ends.
		anim.setFillAfter(true);

		// Showing defers the layout change to the animation listener; hiding enlarges the page
		// area at once, since the menu is leaving.
		if (menuState.equals("up")) {
			anim.setAnimationListener(new HideAnimationListener(this));
		} else {
			adjustLayoutHeight();
		}

		bottomMenu.startAnimation(anim);

	}

	// Sends nothing unless something follows '?'; the whole split array goes to the request along
	// with app UID, user id, member type and language, and errors go to an ignoring listener.
	private void sendStat(String item) {

		String[] params = item.split("\\?");

		if (params.length > 1 && !params[1].equals("")) {

			SharedPreferences settings = activity.getSharedPreferences(
					"co.kr.dalrofen.playment", Context.MODE_PRIVATE);
			String appUid = settings.getString("app_uid", "");
			String userId = settings.getString("dalrofenID", "");
			String memType = settings.getString("mem_type", "1");
			String lang = Locale.getDefault().getLanguage();

			RewardStatPostRequest request = new RewardStatPostRequest(this,
					Request.Method.POST, "https://api2.appservice.example/API4.5/app_common_stat.php",
					new ResultResponseListener(this),
					new ErrorIgnoreListener(this), appUid, lang, userId, memType, params);
			
			VolleySingleton.getInstance(activity).getRequestQueue().add(request);
		}
	}

	// Stores today's date under "notToday"; `setNotTodayRp` does the same under "notToday_rp".
	final void setNotToday() {
		SharedPreferences settings = activity.getSharedPreferences(
				"co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("notToday", AppUtils.getTodayDate());
		editor.commit();
	}

	final void setNotTodayRp() {
		SharedPreferences settings = activity.getSharedPreferences(
				"co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("notToday_rp", AppUtils.getTodayDate());
		editor.commit();
	}

	// Detaches the popup web view and its close button and clears `popupWindowShown`.
	final void removePopups() {
		rootLayout.removeView(popupWebView);
		rootLayout.removeView(closeButton);
		popupWindowShown = false;
	}

	// Shares the current page URL as plain text, with the chooser titled by the page title.
	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT,
				activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, getUrl());

		Intent intentChooser = Intent
				.createChooser(
						intent,
						getTitle() + " "
								+ activity.getString(R.string.share_page));

		activity.startActivity(intentChooser);
	}

	// With auto-login on, the user counts as logged in only when the page cookie contains every
	// '|'-separated marker; default markers are used when none are saved. For markers "a|b" and a
	// cookie holding only "a", matched is 1 of 2, so `loggedIn` stays false.
	private void openSettings() {
		int i, matched = 0;
		popupOpen = false;

		if (AppUtils.getAutoLogin(activity)) {
			SettingsActivity.loggedIn = false;

			SharedPreferences settings = activity.getSharedPreferences(
					"co.kr.dalrofen.playment", Context.MODE_PRIVATE);
			String loginCookie = settings.getString("shop_login_cookie", "");

			if (loginCookie.equals("")) {
				loginCookie = "ec_mem_level|iscache=F";
			}
			
			String cookie = getCookie(); // shop site's cookie

			if (cookie != null && !cookie.equals("") && !loginCookie.equals("")) {

				String[] params;
				params = loginCookie.split(Pattern.quote("|"));
				for (i = 0; i < params.length; i++) {
					if (cookie.contains(params[i]))
						matched++;
				}

				if (matched == params.length) {
					SettingsActivity.loggedIn = true;
				}
			}
		}

		Intent newIntent = new Intent(this.activity, SettingsActivity.class);
		newIntent
				.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
						| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		activity.startActivity(newIntent);
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.scale_down);
	}

	// Without a stored user id a login prompt is shown; otherwise the reward list opens.
	private void openAppPointList() {

		SharedPreferences settings = activity.getSharedPreferences(
				"co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		String userId = settings.getString("dalrofenID", "");

		if (userId.equals("")) {
			loginDialog = new CustomDialog(activity, activity.getString(R.string.app_name), String.format(
					activity.getString(R.string.login_guide), activity.getString(R.string.app_name)),
					Gravity.CENTER, activity.getString(android.R.string.yes), activity.getString(android.R.string.no),
					new ReloadBannerClickListener(this), new DismissBannerClickListener(this));
			loginDialog.show();
		} else {
			openUrl("https://api2.appservice.example/API4.5/reward_list.php", activity.getString(R.string.app_point_title));
		}
	}
	
	// Only stores the decoded JSON under "retarget_set_data"; if decoding fails nothing is stored.
	private void setAlarm(String json){
		
		try {
			json = URLDecoder.decode(json, "utf-8");
		
			SharedPreferences settings = this.activity.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("retarget_set_data", json);
			editor.commit();
		} catch (UnsupportedEncodingException e) {}
		
	}
	
	// Clears the stored user id and every saved shop session value in one commit.
	final void logout() {
		SharedPreferences settings = activity.getSharedPreferences(
				"co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("dalrofenID");
		editor.remove("shop_key");
		editor.remove("shop_token");
		editor.remove("shop_phpsessid");
		editor.remove("shop_phpsessverify");
		editor.remove("shop_host");
		editor.remove("shop_client_id");
		editor.remove("shop_login_exe");
		editor.remove("shop_login_param");
		editor.commit();
		
	}

	// Cancels any alarm set with an equal broadcast PendingIntent to NotiReceiver (request code
	// 0), then deletes the stored alarm data.
	private void unsetAlarm(){
		
		Intent intent = new Intent(this.activity, NotiReceiver.class);
		
		PendingIntent sender = PendingIntent.getBroadcast(this.activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)this.activity.getSystemService(Context.ALARM_SERVICE);
		
		am.cancel(sender);
		sender.cancel();
		
		SharedPreferences settings = this.activity.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("retarget_set_data");
		editor.commit();
		
	}
	
	// Asks for login when no user id is stored; otherwise requests the point balance.
	private void checkAppPoint() {

		SharedPreferences settings = activity.getSharedPreferences(
				"co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		String uid = settings.getString("dalrofenID", "");

		if (uid.equals("")) {
			loginDialog = new CustomDialog(activity, activity.getString(R.string.app_name), String.format(
					activity.getString(R.string.login_guide), activity.getString(R.string.app_name)),
					Gravity.CENTER, activity.getString(android.R.string.yes), activity.getString(android.R.string.no),
					new ReloadPopupClickListener(this), new DismissPopupClickListener(this));
			loginDialog.show();
		} else {
			requestAppPoint();
		}
	}

	// Shows the progress dialog only if it is not already up, then posts the point request.
	private void requestAppPoint() {

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		SharedPreferences settings = activity.getSharedPreferences("co.kr.dalrofen.playment",
				Context.MODE_PRIVATE);
		String uid = settings.getString("app_uid", "");
		String userId = settings.getString("dalrofenID", "");
		String memType = settings.getString("mem_type", "1");
		String lang = Locale.getDefault().getLanguage();

		RewardPostRequest request = new RewardPostRequest(this, Request.Method.POST,
				"https://api2.appservice.example/API4.5/check_app_point.php", new PointResponseListener(this, settings),
				new ErrorBannerDismissListener(this), uid, lang, userId, memType);
		
		VolleySingleton.getInstance(activity).getRequestQueue().add(request);
	}

	// Prepares a timestamped camera file under the public pictures folder and opens a chooser for
	// any openable content. Request code 2 routes the result to the `uploadMessageLollipop` branch
	// of `onActivityResult`.
	final void openFileChooser() {
		
		// Create AndroidExampleFolder in the public pictures directory
		File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndroidExampleFolder");

		if (!imageStorageDir.exists()) {
			imageStorageDir.mkdirs();
		}

		// Create camera captured image file path and name
		File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

		cameraImageUri = Uri.fromFile(file);

		// Camera capture image intent
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		
		Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentIntent.setType("*/*");

		// Create file chooser intent
		Intent chooserIntent = Intent.createChooser(contentIntent, "Image Chooser");
		
		// Set camera intent to file chooser
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });
		
		activity.startActivityForResult(Intent.createChooser(contentIntent, activity.getString(R.string.file_choose)), 2);
		
	}

    // Works out the menu's top from the visible window, but only once `rect.top` is positive. A
    // saved height larger than the visible bottom at the same width is kept, e.g. when the
    // keyboard has shrunk the window; otherwise the current size is used and saved. With height
    // 1920, top 72 and menuHeight 150, `expandedY` becomes 1698.
    public void adjustWindowSize() {
        SharedPreferences settings = activity.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
        int height = settings.getInt("WH", 0);
        int width = settings.getInt("WW", 0);

        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        if (rect.top > 0) {

            int displayHeight = rect.bottom;
            int displayWidth = rect.width();
            int savedHeight;

            if (height > displayHeight && width == displayWidth) {
                savedHeight = height;
            } else {
                height = displayHeight;
                savedHeight = 0;
            }

            if (savedHeight == 0) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("WH", displayHeight);
                editor.putInt("WW", displayWidth);
                editor.commit();
            }

            expandedY = currentY = height
                    - (menuHeight + rect.top);
            adjustLayoutHeight();

            bottomMenu.setY(currentY);
            bottomMenu.requestLayout();
        }
    }

	// Routes results by request code: 1 gives one URI to `uploadMessage`, 10002 goes to
	// FileChooser, and 2 is parsed by the platform for `uploadMessageLollipop`. A cancel or
	// missing intent yields null.
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == 1) {
            if (uploadMessage != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

        } else if (requestCode == 10002) {
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            FileChooser.getInstance(activity, this).handleSelectedUri(result);

        } else if (requestCode == 2) {
            if (uploadMessageLollipop != null) {
                uploadMessageLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessageLollipop = null;
            }
        }

    }
	
	// Only request 111 is handled, and only its first grant result is checked before opening the
	// file chooser.
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case 111:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openFileChooser();
			} else {
				Toast.makeText(this.activity, activity.getString(R.string.toast_filechoose_disable), Toast.LENGTH_SHORT)
						.show();
			}

			break;
		default:
			break;
		}

	}

	// Wires the view to its host activity and must run before any other method. Order matters:
	// `activity` is set before `buildScript` and the dialog, `rootLayout` before the clients and
	// hidden view, and `menuButtons` is filled before `applyTabStyle` iterates it.
	public void init(Activity activity, String encoding,
                     ProgressBar progressBar, SwipeRefreshLayout refreshLayout,
                     RelativeLayout rootLayout, int topOffset, LinearLayout bottomMenu,
                     String tabstyle, Boolean sslMode, Boolean isBottomMenu, Boolean touchMode,
                     ImageButton prevBtn, ImageButton nextBtn, ImageButton homeBtn,
                     ImageButton reloadBtn, ImageButton newsBtn, ImageButton settingsBtn,
                     Button closeBtn, Button headerbarBtn) {

		this.activity = activity;
		this.topOffset = topOffset;
		this.bottomMenuEnabled = isBottomMenu;
		this.touchMode = touchMode;

		// set progress bar
		this.progressBar = progressBar;
		if (this.progressBar != null) {
			this.progressBar.setProgressDrawable(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.progress_bar));
		}

		// set refresh layout
		this.refreshLayout = refreshLayout;
		this.refreshLayout.setColorSchemeResources(R.color.refresh_col1, R.color.refresh_col2, R.color.refresh_col3);
		this.refreshLayout.setOnRefreshListener(new WebViewRefreshListener(this));
		// Pull-to-refresh starts off.
		this.refreshLayout.setEnabled(false);

		buildScript();

		// set progress dialog
		progressDialog = new Dialog(activity, R.style.NewDialog);
		// The progress dialog lets touches outside it reach the window behind.
		progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		View progressView = LayoutInflater.from(activity).inflate(
				R.layout.progress_circle, null);
		progressDialog.setContentView(progressView);

		// set for webview
		setVerticalScrollbarOverlay(true);
		setHorizontalScrollbarOverlay(true);
		setHorizontalScrollBarEnabled(false);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setAppCacheEnabled(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setDisplayZoomControls(false);

		getSettings().setSupportZoom(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);

		getSettings().setSupportMultipleWindows(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		if (Build.VERSION.SDK_INT < 18) { // if Android version is below JB 4.3
			getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		if (Build.VERSION.SDK_INT >= 21) { // if Android version is
			// Lollipop or higher
			getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		getSettings().setDefaultTextEncodingName(encoding);

		// Appends the service and app version to the default user agent so pages can detect the
		// app.
		String append = " AppService/" + "4.5" + " AppVer/" + AppUtils.getAppVersion(this.activity.getApplicationContext());
		getSettings().setUserAgentString(getSettings().getUserAgentString() + append);

		// set for cookie
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		if (Build.VERSION.SDK_INT >= 21) {
			cookieManager.setAcceptThirdPartyCookies(this, true);
		}

		this.rootLayout = rootLayout;
		setWebChromeClient(new DalrofenWebChromeClient(this));
		setWebViewClient(new DalrofenPageClient(this,
				sslMode));

		// The touch-mode flag chooses which pull-down listener handles touches.
		if (this.touchMode) {
			setOnTouchListener(new PullDownTouchListener(this, this.activity));
		} else {
			setOnTouchListener(new PullDownGestureListener(this, this.activity));
		}

		// set for bottom menu
		this.bottomMenu = bottomMenu;
		// 50dp converted to pixels for the current screen density.
		menuHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.activity.getResources().getDisplayMetrics());
		
		if (bottomMenuEnabled) {
			// Posted so the window size is measured after the first layout pass, when the visible
			// frame is known.
			this.bottomMenu.post(new AdjustWindowSizeRunnable(this));
		} else {
			this.bottomMenu.setVisibility(View.GONE);
		}

		if (bottomMenuEnabled) {

			menuButtons = new ArrayList();

			prevButton = prevBtn;
			menuButtons.add(prevButton);
			nextButton = nextBtn;
			menuButtons.add(nextButton);
			homeButton = homeBtn;
			menuButtons.add(homeButton);
			reloadButton = reloadBtn;
			menuButtons.add(reloadButton);
			newsButton = newsBtn;
			menuButtons.add(newsButton);
			settingsButton = settingsBtn;
			menuButtons.add(settingsButton);

			// A fresh view has no history, so prev and next start disabled.
			updateNavButtons(true);

		}

		if (closeBtn != null) {
			closeBtn.setAlpha((float) 0.7);
			closeBtn.setOnClickListener(new PopupFinishClickListener(this));
		}

		if (headerbarBtn != null) {
			headerbarBtn.setAlpha((float) 0.7);
			headerbarBtn.setOnClickListener(new PopupCloseClickListener(this));
		}

		if (bottomMenuEnabled) {
			applyTabStyle(tabstyle);
		}
		
		if (this.activity.getClass().getSimpleName().equals("MainActivity")) {
			initHiddenWebView();
		}

	}

	// Recursively deletes files under `dir`, or under the app cache directory when `dir` is null;
	// directories themselves remain. A failure such as `listFiles` returning null is swallowed and
	// stops the walk.
	public void clearCache(File dir) {

		if (dir == null) { // set default directory
			dir = activity.getCacheDir();
		}

		if (dir != null) {

			File[] files = dir.listFiles();

			try {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						clearCache(files[i]);
					} else {
						files[i].delete();
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	// Below API 19 the script runs through a javascript: URL; later versions post it to the UI
	// thread.
	public void runScript(String code) {

		if (Build.VERSION.SDK_INT < 19) {
			loadUrl("javascript:" + code);
		} else {
			activity.runOnUiThread(new EvaluateJsRunnable(this, code));
		}
	}

	// Loads the URL with a Referer header, using a default referer when the one passed is empty.
	public void loadUrlWithReferer(String url, String referer) {

		if (referer.equals(""))
			referer = "http://appservice.example";

		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Referer", referer);

		loadUrl(url, extraHeaders);
	}

	// In MainActivity this rebuilds the script and, when asked, rebuilds the tab set, then pushes
	// badge counts to tabs and launcher. With the menu enabled it always re-styles the tabs and
	// updates prev/next.
	public void refreshBadges(boolean applyMenu) {

		SharedPreferences settings = this.activity.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);

		if (this.activity.getClass().getSimpleName().equals("MainActivity")) {

			buildScript();

			if (applyMenu && bottomMenuEnabled) {
				String tabMenuSets = settings.getString("tab_menu_sets", "");
				String prevTag = "prev";
				String nextTag = "next";
				String homeTag = "home";
				String reloadTag = "reload";
				String newsTag = "news";
				String settingsTag = "settings";
				String prevUrl = "";
				String nextUrl = "";
				String homeUrl = "";
				String reloadUrl = "";
				String newsUrl = "";
				String settingsUrl = "";

				if (!tabMenuSets.equals("")) {
					// Saved sets are slots separated by "{|}", each "tag{}url"; e.g.
					// "news{}U{|}cart" makes slot 1 tag news with URL U and slot 2 tag cart with
					// no URL. Empty slots keep their defaults.
					String[] items = tabMenuSets.split(Pattern.quote("{|}"));
					for (int i = 0; i < items.length; i++) {
						if (!items[i].equals("")) {
							String[] params = items[i].split(Pattern
									.quote("{}"));
							if (i == 0) {
								prevTag = params[0];
								prevUrl = params.length > 1 ? params[1] : "";
							} else if (i == 1) {
								nextTag = params[0];
								nextUrl = params.length > 1 ? params[1] : "";
							} else if (i == 2) {
								homeTag = params[0];
								homeUrl = params.length > 1 ? params[1] : "";
							} else if (i == 3) {
								reloadTag = params[0];
								reloadUrl = params.length > 1 ? params[1] : "";
							} else if (i == 4) {
								newsTag = params[0];
								newsUrl = params.length > 1 ? params[1] : "";
							} else if (i == 5) {
								settingsTag = params[0];
								settingsUrl = params.length > 1 ? params[1] : "";
							}
						}
					}
				}

				prevButton.setTag(prevTag);
				nextButton.setTag(nextTag);
				homeButton.setTag(homeTag);
				reloadButton.setTag(reloadTag);
				newsButton.setTag(newsTag);
				settingsButton.setTag(settingsTag);

				menuButtons = new ArrayList();
				menuButtons.add(prevButton);
				menuButtons.add(nextButton);
				menuButtons.add(homeButton);
				menuButtons.add(reloadButton);
				menuButtons.add(newsButton);
				menuButtons.add(settingsButton);

				tabUrl1 = prevUrl;
				tabUrl2 = nextUrl;
				tabUrl3 = homeUrl;
				tabUrl4 = reloadUrl;
				tabUrl5 = newsUrl;
				tabUrl6 = settingsUrl;

			}
			
			int news = settings.getInt("badge_news", 0); // news message
			int push = settings.getInt("badge_push", 0); // push message
			int coupon = settings.getInt("badge_coupon", 0); // coupon
			int cart = settings.getInt("badge_cart", 0); // cart
			int viewed = settings.getInt("badge_viewed", 0); // viewed

			// The settings tab and the launcher badge show news + push + coupon; cart and viewed
			// counts appear only on their own tabs.
			int total = news + push + coupon;

			updateBadge("cart", cart);
			updateBadge("news", news);
			updateBadge("push", push);
			updateBadge("coupon", coupon);
			updateBadge("viewed", viewed);
			updateBadge("settings", total);

			String appPackageName = this.activity.getPackageName();
			// Badge broadcast naming this package and its MainActivity, for launchers that listen
			// for it.
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", total);
			intent.putExtra("badge_count_package_name", appPackageName);
			intent.putExtra("badge_count_class_name", appPackageName + "." + "MainActivity");
			this.activity.sendBroadcast(intent);
		}

		if (bottomMenuEnabled) {
			String tabstyle = settings.getString("tabstyle", "");

			if (tabstyle.equals("")) {
				tabstyle = "#000000|default_1";
			}

			applyTabStyle(tabstyle);
			updateNavButtons(false);
		}
	}

	// Only one push dialog is shown at a time; both answer listeners receive the editor and
	// today's date.
	public void showPushAgree() {

		SharedPreferences prefs = this.activity.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String today = AppUtils.getTodayDate();

		if (pushDialog == null || (pushDialog != null && !pushDialog.isShowing())) {
			pushDialog = new CustomDialog(this.activity, this.activity.getString(R.string.app_name), String.format(
					this.activity.getString(R.string.push_agree), this.activity.getString(R.string.app_name)),
					Gravity.CENTER, this.activity.getString(R.string.agree), this.activity.getString(android.R.string.cancel),
					new AgreePushClickListener(this, editor, today), new DisagreePushClickListener(this, editor, today));
			pushDialog.show();
		}

	}

	// A package is treated as installed when its info can be read; a lookup failure means not
	// installed.
	public boolean isPackageInstalled(String packagename) {

		try {
			activity.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// Dismisses the progress dialog if it is showing.
	public void hideProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
