/*
 * Builds one full-screen web page screen. onCreate colors the status bar from stored preferences,
 * turns cookies on and hands off to setupFromIntent. setupFromIntent reads the intent extras,
 * seeds cookies, and picks the title, encoding and bar styling. It also clears the matching unread
 * badge for the feed, message and coupon pages, then wires the layout's views into the web view
 * and loads the URL. Lifecycle callbacks forward to the web view. Back presses walk the popup
 * history, then the page history, then close the screen. appContext and pendingUrl are static, so
 * all instances share them.
 */
package com.dalrofen.playment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Hosts one DalrofenWebView page. The intent extras decide whether the top bar, the bottom menu or
 * the popup close buttons are shown, and which close transition is used.
 */
@SuppressLint("NewApi")
public class WebviewActivity extends Activity {

    /**
     * Set in setupFromIntent during onCreate and set to null in onDestroy. The other lifecycle and
     * result callbacks dereference it directly.
     */
    DalrofenWebView webView;

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     * setupFromIntent reads the cookie preference and the package name through it.
     */
    public static Context appContext;
    /**
     * Either a URL or the word "reload", which onResume acts on the next time any instance
     * resumes. It is reset to empty once consumed.
     */
    public static String pendingUrl = "";

    /**
     * Set only for the finish popup page. In that case a back press with no history left does
     * nothing, and the screen stays open.
     */
    private boolean isFinishPopup = false;
    /**
     * Close transition name taken from the "ani" extra, "side" by default. closeWithTransition
     * treats "up" specially and every other value alike.
     */
    private String animationType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // status_set holds pipe-separated values. Only the first one, a color string, is used
        // here, and it defaults to black when nothing is stored.
        SharedPreferences pref = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
        String status = pref.getString("status_set", "");

        if (status.equals("")) {
            status = "#000000";
        }

        // Pattern.quote is needed because split takes a regex, and a bare | would match the empty
        // string everywhere.
        final String[] statusSets = status.split(Pattern.quote("|"));

        // Coloring the status bar needs API 21. The light status bar icon style needs API 23 and
        // is chosen only when AppUtils.isDarkColor reports the color as not dark.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.parseColor(statusSets[0]));

            if (Build.VERSION.SDK_INT >= 23) {
                if (!AppUtils.isDarkColor(statusSets[0])) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_webview);
        // appContext has to be assigned before setupFromIntent runs, because that method uses it
        // for the cookie preference and the package name.
        appContext = this;

        // Before API 21, CookieSyncManager must be created before getInstance is called in
        // setupFromIntent and in the lifecycle methods.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
        }

        CookieManager.getInstance().setAcceptCookie(true);

        setupFromIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Checks run in order. A shown popup window first goes back in its own history, or is
        // asked to close itself by script when it has none. Only then does the main page go back.
        // With no history left, the screen closes unless it is the finish popup.
        if (webView.popupWindowShown && webView.popupWebView.canGoBack()) {
            webView.popupWebView.goBack();
        } else if (webView.popupWindowShown) {
            if (Build.VERSION.SDK_INT < 19) {
                webView.popupWebView.loadUrl("javascript:self.close();");
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.popupWebView.evaluateJavascript("self.close();", null);
                    }
                });
            }
        } else if (webView.canGoBack()) {
            webView.popupOpen = false;
            webView.goBack();
        } else {
            if (!isFinishPopup) {
                closeWithTransition();
            }
        }
    }

    @Override
    protected void onResume() {
        // Resumes the page and the JavaScript timers paused in onPause. pauseTimers acts on every
        // WebView in the process, so it has to be paired with this call.
        super.onResume();
        webView.onResume();
        webView.resumeTimers();

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().startSync();
        }

        webView.refreshBadges(false);

        // A pending value is consumed once. "reload" reloads the current page and any other string
        // is loaded as a URL; either way pendingUrl is then emptied.
        if (!pendingUrl.equals("")) {
            if (pendingUrl.equals("reload")) {
                webView.reload();
            } else {
                webView.loadUrl(pendingUrl);
            }

            pendingUrl = "";
        }
    }

    @Override
    protected void onPause() {
        // Pauses the page and the global WebView timers and hides any progress indicator. onResume
        // restarts the first two.
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
        webView.hideProgress();

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    public void onDestroy() {
        // Both clients are detached so page callbacks stop reaching this activity. The field is
        // nulled, which means no later callback may use it.
        super.onDestroy();
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView = null;
    }

    /**
     * Reads the extras isApi (default false), isTopbar (true), isBottom (false) and fromSettings
     * (false), plus title, url and ani. url is required, since url.contains is called on it below.
     */
    private void setupFromIntent() {
        Intent intent = getIntent();

        Boolean isApi = intent.getBooleanExtra("isApi", false);
        Boolean isTopbar = intent.getBooleanExtra("isTopbar", true);
        Boolean isBottom = intent.getBooleanExtra("isBottom", false);
        Boolean fromSettings = intent.getBooleanExtra("fromSettings", false);

        String title = "";
        String url = "";

        // The title extra is read only when there is a top bar. Otherwise the title stays empty
        // unless a special page below sets one.
        if (isTopbar) {
            title = intent.getStringExtra("title");
        }

        url = intent.getStringExtra("url");

        if (intent.getStringExtra("ani") != null) {
            animationType = intent.getStringExtra("ani");
        } else {
            animationType = "side";
        }

        String domain = AppUtils.getDomain(url);
        String cookie = "";
        String encoding;

        // Only API pages get the stored cookie, set for the URL's domain. Cookies are flushed
        // afterwards so the first load already carries them.
        if (isApi) {
            cookie = AppUtils.readPreference(appContext, "cookie");
        }

        if (!cookie.equals("")) {
            CookieManager.getInstance().setCookie(domain, cookie);
        }

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }

        SharedPreferences pref = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);

        // API pages always use utf-8. Other pages use the stored txtencode value, which is also
        // utf-8 by default.
        if (isApi) {
            encoding = "utf-8";
        } else {
            encoding = pref.getString("txtencode", "utf-8");
        }

        // tabstyle has the form "color|name". An empty value falls back to "#000000|default_1",
        // and only the color part is used in this method.
        String tabStyle = pref.getString("tabstyle", "");

        if (tabStyle.equals("")) {
            tabStyle = "#000000|default_1";
        }

        Boolean bottomMenuAni = pref.getBoolean("bottom_menu_ani", AppUtils.DEFAULT_BOTTOM_MENU_ANI);

        // The bottom menu animation can only stay on when a bottom menu is shown.
        if (!isBottom && bottomMenuAni) {
            bottomMenuAni = false;
        }

        // Three special pages clear their own unread badge. Each one sets its localized title.
        // When its own counter is above zero, it zeroes that key and broadcasts BADGE_COUNT_UPDATE
        // with the sum of the other two counters. For example, on the news feed with news 3,
        // coupon 2 and push 1, the broadcast count is 3.
        if (url.contains("/API4.5/news_feed.php")) {
            String settingsLinks = pref.getString("settings_links", "");
            title = getString(R.string.settings_menu_news);

            if (!settingsLinks.equals("")) {
                // settings_links is split on "{|}", and its first entry is split on "{}" into a
                // title and a URL. A part that is empty or "default" keeps the built-in value. For
                // a first entry "Feed{}default", the title becomes Feed and the URL is unchanged.
                String[] splitArray = settingsLinks.split(Pattern.quote("{|}"));

                if (!splitArray[0].equals("")) {
                    String[] itemArr = splitArray[0].split(Pattern.quote("{}"));

                    if (!itemArr[0].equals("") && !itemArr[0].equals("default")) {
                        title = itemArr[0];
                    }

                    if (itemArr.length > 1 && !itemArr[1].equals("") && !itemArr[1].equals("default")) {
                        url = itemArr[1];
                    }
                }
            }

            int newsCount = pref.getInt("badge_news", 0);
            int couponCount = pref.getInt("badge_coupon", 0);
            int pushCount = pref.getInt("badge_push", 0);

            if (newsCount > 0) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("badge_news", 0);
                editor.commit();

                String packageName = appContext.getPackageName();
                Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                badgeIntent.putExtra("badge_count", couponCount + pushCount);
                badgeIntent.putExtra("badge_count_package_name", packageName);
                badgeIntent.putExtra("badge_count_class_name", packageName + ".MainActivity");
                sendBroadcast(badgeIntent);
            }
        } else if (url.contains("/API4.5/push_feed.php")) {
            int newsCount = pref.getInt("badge_news", 0);
            int couponCount = pref.getInt("badge_coupon", 0);
            int pushCount = pref.getInt("badge_push", 0);
            title = getString(R.string.settings_menu_message);

            if (pushCount > 0) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("badge_push", 0);
                editor.commit();

                String packageName = appContext.getPackageName();
                Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                badgeIntent.putExtra("badge_count", newsCount + couponCount);
                badgeIntent.putExtra("badge_count_package_name", packageName);
                badgeIntent.putExtra("badge_count_class_name", packageName + ".MainActivity");
                sendBroadcast(badgeIntent);
            }
        } else if (url.contains("/API4.5/app_coupon.php")) {
            int newsCount = pref.getInt("badge_news", 0);
            int couponCount = pref.getInt("badge_coupon", 0);
            int pushCount = pref.getInt("badge_push", 0);
            title = getString(R.string.settings_menu_coupon);

            if (couponCount > 0) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("badge_coupon", 0);
                editor.commit();

                String packageName = appContext.getPackageName();
                Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                badgeIntent.putExtra("badge_count", newsCount + pushCount);
                badgeIntent.putExtra("badge_count_package_name", packageName);
                badgeIntent.putExtra("badge_count_class_name", packageName + ".MainActivity");
                sendBroadcast(badgeIntent);
            }
        }

        ImageButton closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new BackClickListener(this));

        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);

        if (isTopbar) {
            if (title.equals("")) {
                title = getString(R.string.app_name);
            }

            TextView topBarTitle = (TextView) findViewById(R.id.topBartitle);
            topBarTitle.setText(title);
            topBarTitle.setSelected(true);

            // Text color and back icon switch only when AppUtils.isDarkColor reports the color as
            // not dark. Only after that check is "default" treated as white. White uses a
            // bottom-line background drawable instead of a flat color.
            final String[] tabData = tabStyle.split(Pattern.quote("|"));

            if (!AppUtils.isDarkColor(tabData[0])) {
                topBarTitle.setTextColor(AppUtils.getCompatColor(appContext, R.color.text_default));
                closeBtn.setBackgroundResource(R.drawable.btn_back_dark);
            }

            if (tabData[0].equals("default")) {
                tabData[0] = "#ffffff";
            }

            if (tabData[0].equals("#ffffff")) {
                topBar.setBackgroundResource(R.drawable.line_bg_bottom);
            } else {
                topBar.setBackgroundColor(Color.parseColor(tabData[0]));
            }
        } else {
            topBar.setVisibility(View.GONE);
        }

        // pb is null when there is neither a top bar nor a bottom menu. DalrofenPageClient then
        // shows progressDialog instead of a progress bar.
        final ProgressBar progress = (ProgressBar) findViewById(isTopbar ? R.id.progress_topbar : R.id.progress_horizontal);
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swype_layout);
        final RelativeLayout mainBody = (RelativeLayout) findViewById(R.id.mainBody);

        final LinearLayout bottomMenu = (LinearLayout) findViewById(R.id.bottomMenu);
        final LinearLayout bottomButton = (LinearLayout) findViewById(R.id.bottomButton);
        Button closeTodayBtn = null;
        Button closePopBtn = null;

        // With neither a top bar nor a bottom menu, the page gets a bottom button row. The finish
        // popup sets isFinishPopup and labels its close button with the quit string. The app popup
        // keeps the close-today button, and any other URL hides it.
        if (!isTopbar && !isBottom) {
            bottomButton.setVisibility(View.VISIBLE);

            closeTodayBtn = (Button) findViewById(R.id.closeTodayBtn);
            closePopBtn = (Button) findViewById(R.id.closePopBtn);

            if (url.contains("/API4.5/app_finish_popup.php")) {
                isFinishPopup = true;
                closePopBtn.setText(getString(R.string.quit));
            } else if (!url.contains("/API4.5/app_popup.php")) {
                closeTodayBtn.setVisibility(View.GONE);
            }
        }

        webView = (DalrofenWebView) findViewById(R.id.webview);
        ImageButton prevBtn = (ImageButton) findViewById(R.id.prevBtn);
        // Each navigation button gets a string tag naming its action. settingBtn is tagged
        // "close", not "setting".
        prevBtn.setTag("prev");
        ImageButton nextBtn = (ImageButton) findViewById(R.id.nextBtn);
        nextBtn.setTag("next");
        ImageButton homeBtn = (ImageButton) findViewById(R.id.homeBtn);
        homeBtn.setTag("home");
        ImageButton reloadBtn = (ImageButton) findViewById(R.id.reloadBtn);
        reloadBtn.setTag("reload");
        ImageButton newsBtn = (ImageButton) findViewById(R.id.newsBtn);
        newsBtn.setTag("news");
        ImageButton settingBtn = (ImageButton) findViewById(R.id.settingBtn);
        settingBtn.setTag("close");

        newsBtn.setVisibility(View.INVISIBLE);

        // The top bar height is 50dp converted to pixels, or 0 without a top bar, and is passed to
        // init.
        int topBarHeight = isTopbar ? AppUtils.dpToPx(this, 50.0f) : 0;

        // A full-screen KeyboardAwareView is added over the content. Its keyboard shown and hidden
        // callbacks receive isBottom and the bottom menu.
        KeyboardAwareView keyboardAwareLayout = new KeyboardAwareView(this);
        this.addContentView(keyboardAwareLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        keyboardAwareLayout.setOnShownKeyboard(new ToolbarHideCallback(this, isBottom, bottomMenu));
        keyboardAwareLayout.setOnHiddenKeyboard(new ToolbarShowCallback(this, isBottom, bottomMenu));

        ProgressBar pb = isTopbar || isBottom ? progress : null;
        // The ninth argument is !isApi. The two close buttons are null unless the popup button row
        // was set up above.
        webView.init(this, encoding, pb, refreshLayout, mainBody, topBarHeight, bottomMenu, tabStyle, !isApi, isBottom, bottomMenuAni, prevBtn, nextBtn, homeBtn, reloadBtn, newsBtn, settingBtn, closeTodayBtn, closePopBtn);
        webView.fromSettings = fromSettings;
        webView.animDirection = animationType;
        // homeUrl is the possibly replaced URL, so a custom news feed link from settings_links
        // becomes the home page.
        webView.homeUrl = url;
        webView.loadUrl(url);
    }

    /**
     * Looks the title view up on every call. It still works when the top bar is hidden, but the
     * text is then not visible.
     */
    public void setTopBarTitle(String title) {
        TextView topBarTitle = (TextView) findViewById(R.id.topBartitle);
        topBarTitle.setText(title);
    }

    public void handleDalrofenUrl(String url) {
        if (url.startsWith("dalrofen://")) {
            if (url.startsWith("dalrofen://js_")) {
                final String jsCode = url.replaceFirst("dalrofen://js_", "");

                if (Build.VERSION.SDK_INT < 19) {
                    webView.loadUrl("javascript:" + jsCode);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript(jsCode, null);
                        }
                    });
                }
            } else {
                url = url.replaceFirst("dalrofen://", "http://");
                webView.loadUrl(url);
            }
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * overridePendingTransition is called right after finish to set the exit animations. It uses
     * scale_up with slide_out_down for "up" and scale_up with slide_out_right otherwise.
     * animationType is set in setupFromIntent, so onCreate must have run first.
     */
    final void closeWithTransition() {
        finish();

        if (animationType.equals("up")) {
            overridePendingTransition(R.anim.scale_up, R.anim.slide_out_down);
        } else {
            overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
        }
    }
}
