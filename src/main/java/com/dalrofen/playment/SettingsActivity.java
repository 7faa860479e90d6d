/*
 * Builds the settings screen as a list of row maps handed to SettingsListAdapter. Each map is
 * keyed by "type" plus fields such as "list", "new", "on", "call", "icon" or "link". onCreate
 * reads colors, menu definitions, badge counts and flags from one private preferences file. It
 * then appends rows in a fixed order: menu rows, login, push, lock, link pages and version,
 * separated by section rows. onResume calls loadSettings to reread badges, push state and points
 * and rewrite existing rows in place. Clicks go to listener classes that are given this activity.
 */
package com.dalrofen.playment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The NewApi lint check is suppressed; the API-specific window calls in onCreate are guarded by
 * explicit SDK_INT checks instead.
 */
@SuppressLint("NewApi")
public class SettingsActivity extends Activity {

    /**
     * Counts checkUpdate calls that found no newer version. Seven such calls raise it from 0 to 7.
     * On the eighth call, with push enabled, it moves to 8 and registers a tester, so registration
     * happens at most once per activity instance. With push off it stays at 7, and each call shows
     * the push-check toast instead.
     */
    private int tapCount = 0;

    /**
     * currentVersion comes from the installed app and latestVersion from the stored "updatever"
     * value; AppUtils.isNewerThan compares the two.
     */
    private String currentVersion, latestVersion;

    /**
     * Stored unread counts. Only whether each one is above zero reaches a row, as its "new" flag
     * of "1" or "0".
     */
    private int newsBadge = 0;
    private int couponBadge = 0;
    private int pmsBadge = 0;
    private boolean pushEnabled;
    private ListView listView;
    private LinearLayout myPointLayout;

    SettingsListAdapter adapter;

    /**
     * Static handle to the most recently created instance, assigned in onCreate and used as the
     * Context for intents, toasts, dialogs and the request queue in this class.
     */
    public static Context context;

    /**
     * Chooses between the login and logout row and decides whether an auto-login member counts as
     * logged in. It is read here but never assigned in this class.
     */
    public static boolean loggedIn = false;

    CustomDialog dialog;

    /**
     * Hands the URL to the main activity's loadAppUrl and then closes settings.
     * MainActivity.appContext must hold a MainActivity, or the cast throws ClassCastException.
     */
    private void openMainTab(String linkUrl) {
        MainActivity main = (MainActivity) MainActivity.appContext;
        main.loadAppUrl(linkUrl);

        closeActivity();
    }

    /**
     * Opens WebviewActivity with the given title and URL. The two flags travel as the isApi and
     * isTopbar extras, and fromSettings plus the "side" ani value mark the launch. The transition
     * is set after startActivity so that it applies to that launch.
     */
    final void openWebview(String title, String url, boolean useExtraHeaders, boolean showTopBar) {
        Intent i = new Intent(SettingsActivity.context, WebviewActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        i.putExtra("isApi", useExtraHeaders);
        i.putExtra("isTopbar", showTopBar);
        i.putExtra("title", title);
        i.putExtra("url", url);
        i.putExtra("fromSettings", true);
        i.putExtra("ani", "side");

        startActivity(i);

        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
    }

    /**
     * Routes a link by its prefix. The app's own scheme is rewritten to http and loaded in the
     * main tab, which also closes settings. The second custom scheme is rewritten to http and
     * handed to whatever app handles ACTION_VIEW. Anything else opens WebviewActivity with a
     * bottom bar and no top bar. In both rewrites only the first occurrence of the prefix changes
     * and the rest of the link is kept.
     */
    final void openLink(String linkUrl) {
        if (linkUrl.startsWith("dalrofen://")) {
            openMainTab(linkUrl.replaceFirst("dalrofen://", "http://"));
        } else if (linkUrl.startsWith("safari://")) {
            String url = linkUrl.replaceFirst("safari://", "http://");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            Intent i = new Intent(SettingsActivity.context, WebviewActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            i.putExtra("url", linkUrl);

            i.putExtra("isApi", false);
            i.putExtra("isTopbar", false);
            i.putExtra("isBottom", true);

            i.putExtra("url", linkUrl);
            i.putExtra("fromSettings", true);
            i.putExtra("ani", "side");

            startActivity(i);

            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
        }
    }

    /**
     * Rewrites existing rows in place rather than rebuilding the list. Badge rows get fresh "new"
     * flags, the login or logout row switches both its type and its label to follow loggedIn, and
     * the push row gets its "on" flag. Every row needs a "type" entry, which all rows built in
     * onCreate have. The lock row's state is not refreshed here.
     */
    private void updateMenuBadges() {
        HashMap<String, String> map = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            map = adapter.getItemMap(i);
            if (map.get("type").equals("news")) {
                map.put("new", newsBadge > 0 ? "1" : "0");
                adapter.setItem(map, i);
            } else if (map.get("type").equals("pms")) {
                map.put("new", pmsBadge > 0 ? "1" : "0");
                adapter.setItem(map, i);
            } else if (map.get("type").equals("coupon")) {
                map.put("new", couponBadge > 0 ? "1" : "0");
                adapter.setItem(map, i);
            } else if (map.get("type").equals("login") || map.get("type").equals("logout")) {
                map.put("type", loggedIn ? "logout" : "login");
                map.put("list", loggedIn ? getString(R.string.settings_logout) : getString(R.string.settings_login));
                adapter.setItem(map, i);
            } else if (map.get("type").equals("push")) {
                map.put("on", pushEnabled ? "1" : "0");
                adapter.setItem(map, i);
            }
        }
    }

    /**
     * Rereads push state and badge counts from preferences, then updates the point view and the
     * existing rows. onResume calls it, so values changed on other screens show when the user
     * comes back.
     */
    private void loadSettings() {
        SharedPreferences prefs = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);

        pushEnabled = prefs.getBoolean("pushEnable", false);

        newsBadge = prefs.getInt("badge_news", 0);
        couponBadge = prefs.getInt("badge_coupon", 0);
        pmsBadge = prefs.getInt("badge_push", 0);

        updatePointView();

        updateMenuBadges();
    }

    /**
     * Shows the login prompt when no member key is stored, or when auto-login is on and loggedIn
     * is false. Otherwise it shows the stored point total, so 12345 becomes "12,345 PT". In the
     * prompt branch the point text view keeps whatever text it had.
     */
    private void updatePointView() {
        SharedPreferences prefs = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
        String memberKey = prefs.getString("dalrofenID", "");
        int appPoint = prefs.getInt("apppoint", 0);

        // based upon member logged in status set point or login message
        TextView pointTitleView = (TextView) findViewById(R.id.point_title);
        TextView pointView = (TextView) findViewById(R.id.point);

        if (memberKey.equals("")
                || (AppUtils.getAutoLogin(context) && !loggedIn)) {
            pointTitleView.setText(getString(R.string.login_need) + "   - ");
        } else {
            pointTitleView
                    .setText(getString(R.string.app_point_title) + "   - ");
            DecimalFormat pointFormat = new DecimalFormat("#,###");
            pointView.setText(pointFormat.format(appPoint) + " PT");
        }
    }

    /**
     * Logged-in members get the reward list in a web view with the point title, the extra-header
     * flag and a top bar; everyone else goes to the login screen.
     */
    final void onPointClicked() {
        if (isLoggedIn()) {
            openWebview(getString(R.string.app_point_title), "https://api2.dalrofen.co.kr/API4.5/reward_list.php", true, true);
        } else {
            openLogin();
        }
    }

    private boolean isLoggedIn() {
        SharedPreferences prefs = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
        String memberKey = prefs.getString("dalrofenID", "");

        // The inverse of updatePointView's prompt condition: a stored member key is required, and
        // with auto-login on, loggedIn must also be true.
        return !memberKey.equals("") && (!AppUtils.getAutoLogin(context) || loggedIn);
    }

    /**
     * Removes the member key and every stored shop session and login value, then loads the logout
     * page in the main tab, which also closes settings. An empty stored "shop_logout_url" falls
     * back to a built-in default.
     */
    final void logout() {
        SharedPreferences prefs = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        String logoutLink = prefs.getString("shop_logout_url", "");

        if (logoutLink.equals("")) {
            logoutLink = "http://m.playment.co.kr/exec/front/Member/logout/";
        }

        if (!logoutLink.equals("")) {
            prefsEditor.remove("dalrofenID");
            prefsEditor.remove("shop_key");
            prefsEditor.remove("shop_token");
            prefsEditor.remove("shop_phpsessid");
            prefsEditor.remove("shop_phpsessverify");

            prefsEditor.remove("shop_host");
            prefsEditor.remove("shop_client_id");
            prefsEditor.remove("shop_login_exe");
            prefsEditor.remove("shop_login_param");

            // commit writes synchronously, so the removed values are gone from storage before the
            // main tab loads the logout page.
            prefsEditor.commit();

            try {
                URL curLocation = new URL(AppUtils.getBaseUrl());

                String curHost = curLocation.getHost();

                if (logoutLink.contains(curHost) == false) {
                    String newPath = logoutLink.replace(new URL(logoutLink).getHost(),
                            curLocation.getHost());
                }
            } catch (Exception e) {
            }

            openMainTab(logoutLink);
        }
    }

    /**
     * Has three outcomes. If the stored latest version is newer, a yes/no dialog offers the store
     * listing. Otherwise, when tapCount is exactly 7, tester registration is attempted. In every
     * other case tapCount grows and a latest-version toast shows. Every path then ends with
     * scheduleRefresh.
     */
    final void checkUpdate() {
        if (AppUtils.isNewerThan(currentVersion, latestVersion)) {
            // show update dialog with link to store
            SharedPreferences prefs = getSharedPreferences(
                    "co.kr.dalrofen.playment", MODE_PRIVATE);
            // A stored "packagename" overrides the store target; an empty value uses this app's
            // own package name.
            String appLink = prefs.getString("packagename", "").equals("") ? SettingsActivity.context
                    .getPackageName() : prefs.getString("packagename", "");

            // Yes goes to AppLinkClickListener with that package name and no goes to
            // DismissClickListener; the dialog is kept in the field.
            dialog = new CustomDialog(SettingsActivity.context,
                    getString(R.string.app_name), String.format(
                    getString(R.string.update_version), latestVersion),
                    Gravity.CENTER, getString(android.R.string.yes),
                    getString(android.R.string.no), new AppLinkClickListener(this, appLink), new DismissClickListener(this));

            dialog.show();
        } else if (tapCount == 7) {
            SharedPreferences prefs = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
            if (prefs.getBoolean("pushEnable", false)) {
                // Moving past 7 before registering sends later calls to the latest-version toast
                // branch, so the request is not repeated.
                tapCount++;
                registerTester();
            } else {
                // The count is not changed here, so every further call lands in this branch until
                // push is turned on.
                Toast toast = Toast.makeText(SettingsActivity.context, getString(R.string.toast_msg_push_check), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            tapCount++;
            Toast toast = Toast.makeText(SettingsActivity.context,
                    getString(R.string.toast_msg_latest_version),
                    Toast.LENGTH_SHORT);
            toast.show();
        }

        scheduleRefresh();
    }

    /**
     * Posts the stored app UID, device id and member key, plus the device language code such as
     * "ko", to the tester registration endpoint through CookieStringRequest. The request runs
     * asynchronously on the shared Volley queue. Its response goes to ToastResponseListener and
     * its error to ErrorResponseListener.
     */
    private void registerTester() {
        // register this device as a tester
        SharedPreferences prefs = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
        String appUID = prefs.getString("app_uid", "");
        String uuid = prefs.getString("device_id", "");
        String memberKey = prefs.getString("dalrofenID", "");
        String language = Locale.getDefault().getLanguage();

        String request_url = "https://api2.dalrofen.co.kr/API4.5/register_tester.php";

        // Send device id 
        CookieStringRequest postRequest = new CookieStringRequest(
                SettingsActivity.this,
                Request.Method.POST,
                request_url,
                new ToastResponseListener(this),
                new ErrorResponseListener(this), appUID, language, uuid,
                memberKey);

        VolleySingleton.getInstance(SettingsActivity.context).getRequestQueue()
                .add(postRequest);
    }

    /**
     * Runs SelectPositionRunnable 300 ms later on the calling thread's looper, which here is the
     * main thread, because Handler() binds to the thread that creates it.
     */
    private void scheduleRefresh() {
        Handler handler = new Handler();
        handler.postDelayed(new SelectPositionRunnable(this), 300);
    }

    /**
     * The transition is set right after finish so that it applies to this close.
     */
    final void closeActivity() {
        this.finish();
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
    }

    public void openLogin() {
        String link = "";

        if (link.equals("")) {
            // open the internal login page
            Intent i = new Intent(SettingsActivity.context, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            i.putExtra("fromSettings", true);
            startActivity(i);
        } else {
            // open external login url
            openMainTab(link);
        }
    }

    /**
     * Opens notification settings with the same slide-in transition that the web view launches
     * use.
     */
    public void openNotiSettings() {
        Intent settings = new Intent(SettingsActivity.context,
                NotiSettingsActivity.class);
        settings.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(settings);

        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs;

        super.onCreate(savedInstanceState);

        // load preferences
        prefs = getSharedPreferences("co.kr.dalrofen.playment",
                MODE_PRIVATE);

        // status_set holds '|'-separated values whose first part is the status bar color; an empty
        // value falls back to #000000.
        String cssStyle = prefs.getString("status_set", "");

        if (cssStyle.equals(""))
            cssStyle = "#000000";

        // Pattern.quote is needed because split takes a regex, and a bare | would match the empty
        // string between every character.
        String[] array = cssStyle.split(Pattern.quote("|"));

        // Custom Title setup
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // Status bar coloring needs API 21. array[0] must be a color that Color.parseColor
        // accepts, such as #336699, or it throws IllegalArgumentException.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.parseColor(array[0]));

            // On API 23 and up, a light status bar color also gets dark status bar icons so they
            // stay readable.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppUtils.isDarkColor(array[0]))
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_settings);
        // Must come after setContentView, while the requestWindowFeature call above must come
        // before it, for the custom title to take effect.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title);

        // Assigned before the code below uses SettingsActivity.context, for example in
        // getCompatColor and getAppVersion.
        SettingsActivity.context = this;

        // Settings TopBar
        RelativeLayout topBarView = (RelativeLayout) findViewById(R.id.topBar);
        TextView settingsTitle = (TextView) findViewById(R.id.topBartitle);
        settingsTitle.setText(this.getString(R.string.settings_title));

        // Settings listview
        listView = (ListView) findViewById(R.id.listview);
        adapter = new SettingsListAdapter(SettingsActivity.this);

        String cs_call = prefs.getString("cscall", "");

        // Defaults to "1.0" when no newer version has been stored.
        latestVersion = prefs.getString("updatever", "1.0");

        // load settings from prefs
        String settingsMenu = prefs.getString("settings_menu", "");
        String settingsLinks = prefs.getString("settings_links", "");

        pushEnabled = prefs.getBoolean("pushEnable", false);
        // lockScreen decides whether the lock row exists at all; lockEnable only sets that row's
        // on or off state.
        Boolean fetchLockScreen = prefs.getBoolean("lockScreen", false);
        Boolean lockEnable = prefs.getBoolean("lockEnable", false);

        Boolean loginPoints = prefs.getBoolean("loginPoint", false);
        int appPoint = prefs.getInt("apppoint", 0);

        // so we know which badges to set
        newsBadge = prefs.getInt("badge_news", 0);
        couponBadge = prefs.getInt("badge_coupon", 0);
        pmsBadge = prefs.getInt("badge_push", 0);

        // Get correct Settings Colors for text colors
        String tabStyle = prefs.getString("tabstyle", "");

        // tabstyle uses the same '|'-separated layout; its first part colors the top bar and
        // decides the title and back-button styling.
        if (tabStyle.equals(""))
            tabStyle = "#000000|default_1";

        // Close button
        ImageButton closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new SettingsCloseClickListener(this));

        array = tabStyle.split(Pattern.quote("|"));
        boolean tabStyleDark = AppUtils.isDarkColor(array[0]);

        // A light top bar gets the default text color for the title and the dark back icon.
        if (!tabStyleDark) {
            // text color to white
            settingsTitle.setTextColor(AppUtils.getCompatColor(
                    SettingsActivity.context, R.color.text_default));
            closeBtn.setBackgroundResource(R.drawable.btn_back_dark);
        }

        // The value "default" is treated as #ffffff, which below also selects the bordered
        // background instead of a flat color.
        if (array[0].equals("default"))
            array[0] = "#ffffff";

        // Inserts alpha 1A after the '#', so #ffffff becomes #1Affffff, a tint of 26/255 (about
        // 10%) used for highlighted rows. A value without '#' passes through unchanged.
        String highlightColor = array[0].replace("#", "#1A");
        adapter.setHighlightColor(highlightColor);

        // Top bar Background color type change
        if (array[0].equals("#ffffff")) {
            topBarView.setBackgroundResource(R.drawable.line_bg_bottom);
        } else {
            topBarView.setBackgroundColor(Color.parseColor(array[0]));
        }

        currentVersion = AppUtils.getAppVersion(SettingsActivity.context);

        myPointLayout = (LinearLayout) findViewById(R.id.myPoint);

        // The point area is hidden only when the lock screen is off, login points are off and the
        // stored point total is zero or less.
        if (!fetchLockScreen && !loginPoints && appPoint <= 0) {
            // hide myPointLayout if the "myApppoint" is empty
            myPointLayout.setVisibility(View.GONE);
        } else {
            // Playment points display

            updatePointView();
            myPointLayout.setOnClickListener(new PointClickListener(this));
        }

        // Labels of the "news", "coupon" and "pms" rows. An empty label drops its row.
        String newsLabel = getString(R.string.settings_menu_news);
        String couponLabel = getString(R.string.settings_menu_coupon);
        String pushMSGBtn = getString(R.string.settings_menu_message);


        // create a navigation listview
        HashMap<String, String> map = new HashMap<String, String>();

        // check if custom settings active
        if (!settingsMenu.equals("")) {
            // The literal text "null" means no custom rows at all. In both branches the default
            // news, message, coupon and call rows are suppressed by clearing their labels below.
            if (!settingsMenu.equals("null")) {
                // add section header
                map = new HashMap<String, String>();
                map.put("type", "section");
                map.put("list", "");
                adapter.addItem(map);

                // setup main Menu list view using `settings_menu`
                array = settingsMenu.split(Pattern.quote("{|}"));

                // Entries are separated by "{|}" and fields by "{}", with the type first and the
                // label or phone number second. For example, news{}Notice{|}cscenter{}123 yields a
                // news row labeled Notice and a call row for 123. Each non-empty entry must have a
                // second field, because temp[1] is read directly.
                for (int i = 0; i < array.length; i++) {
                    if (!array[i].equals("")) {
                        String[] temp = array[i].split(Pattern.quote("{}"));
                        if (temp[0].equals("cscenter")) {
                            // create a call cell view
                            map = new HashMap<String, String>();
                            map.put("type", "cscenter");
                            // The second field is both shown in bold in the label and stored under
                            // "call" as the number to dial.
                            map.put("list", getString(R.string.settings_menu_cscenter) + " &nbsp; &nbsp; &nbsp; <b>" + temp[1] + "</b>");
                            map.put("call", temp[1]);

                            adapter.addItem(map);
                        } else if (!temp[0].equals("")) {
                            // create a view menu item, with a new badge if
                            // there is a stored count for it
                            int badgeNum = 0;

                            // Only the news, pms and coupon types have stored counts; any other
                            // type gets "0".
                            if (temp[0].equals("news")) {
                                badgeNum = newsBadge;
                            } else if (temp[0].equals("pms")) {
                                badgeNum = pmsBadge;
                            } else if (temp[0].equals("coupon")) {
                                badgeNum = couponBadge;
                            }

                            map = new HashMap<String, String>();
                            map.put("type", temp[0]);
                            map.put("list", temp[1]);
                            map.put("new", badgeNum > 0 ? "1" : "0");

                            adapter.addItem(map);
                        }
                    }
                }

                // Clearing these skips the default rows built below, so they do not repeat the
                // custom menu.
                pushMSGBtn = "";
                couponLabel = "";
                newsLabel = "";
                cs_call = "";

            } else {
                // remove cscall and menu with ""

                // remove cs section
                pushMSGBtn = "";
                couponLabel = "";
                newsLabel = "";
                cs_call = "";

            }
        } else if (!settingsLinks.equals("")) {
            // check if old custom settings active, show section
            array = settingsLinks.split(Pattern.quote("{|}"));

            // Legacy format. Entry 0 renames the news row unless it is "default". Entry 1 controls
            // the coupon row: "N" hides it, "Y" keeps the stock label, and any other text becomes
            // the label. Entries from index 2 on are links, added further down; this loop stops at
            // the first usable one.
            for (int i = 0; i < array.length; i++) {
                if (!array[i].equals("")) {
                    String[] temp = array[i].split(Pattern.quote("{}"));

                    if (i == 0) { // claim form
                        if (!temp[0].equals("default"))
                            newsLabel = temp[0];
                    } else if (i == 1) { // coupon
                        if (temp[0].equals("N")) {
                            couponLabel = "";
                        } else if (!temp[0].equals("Y")) {
                            couponLabel = temp[0];
                        }
                    } else {
                        // default button links
                        if (!temp[0].equals("") && temp.length > 1 && !temp[1].equals(""))
                            break;
                    }
                }
            }

        } else {
            // With neither setting stored, only the coupon row is dropped; the news, message and
            // call rows keep their defaults.
            couponLabel = "";
        }

        // This header depends only on the news, coupon and call labels, not on the message label.
        if (!newsLabel.equals("") || !couponLabel.equals("") || !cs_call.equals("")) {
            // add section header
            map = new HashMap<String, String>();
            map.put("type", "section");
            map.put("list", "");

            adapter.addItem(map);
        }

        // only add specific menu if label exists and create a view for each if
        // they exist setting their setBG specifically to each of their icons
        if (!newsLabel.equals("")) {
            // create claim view
            map = new HashMap<String, String>();
            map.put("type", "news");
            map.put("list", newsLabel);
            map.put("new", newsBadge > 0 ? "1" : "0");

            adapter.addItem(map);
        }

        // The message row appears unless a custom menu, or the "null" value, cleared its label.
        if (!pushMSGBtn.equals("")) {
            map = new HashMap<String, String>();
            map.put("type", "pms");
            map.put("list", pushMSGBtn);
            map.put("new", pmsBadge > 0 ? "1" : "0");

            adapter.addItem(map);
        }

        if (!couponLabel.equals("")) {
            // create coupon view
            map = new HashMap<String, String>();
            map.put("type", "coupon");
            map.put("list", couponLabel);
            map.put("new", couponBadge > 0 ? "1" : "0");

            adapter.addItem(map);
        }

        if (!cs_call.equals("")) {
            // create a call cell view
            map = new HashMap<String, String>();
            map.put("type", "cscenter");
            map.put("list", getString(R.string.settings_menu_cscenter) + " &nbsp; &nbsp; &nbsp; <b>" + cs_call + "</b>");
            map.put("call", cs_call);

            adapter.addItem(map);
        }

        // add section header
        map = new HashMap<String, String>();
        map.put("type", "section");
        map.put("list", "");

        adapter.addItem(map);

        // only show the login/logout button when auto login is on
        if (AppUtils.getAutoLogin(context)) {
            // Type and label both follow loggedIn; updateMenuBadges flips the same two fields on
            // resume.
            map = new HashMap<String, String>();
            map.put("type", loggedIn ? "logout" : "login");
            map.put("list", loggedIn ? getString(R.string.settings_logout) : getString(R.string.settings_login));
            adapter.addItem(map);
        }

        // always show push enable setting view
        map = new HashMap<String, String>();
        map.put("type", "push");
        map.put("list", getString(R.string.settings_menu_push));
        // Always present; its "on" flag starts from the stored pushEnable value and is refreshed
        // by loadSettings.
        map.put("on", pushEnabled ? "1" : "0");

        adapter.addItem(map);

        // only add lockscreen setting if its enabled
        if (fetchLockScreen) {
            map = new HashMap<String, String>();
            map.put("type", "lock");
            map.put("list", getString(R.string.settings_menu_lock));
            map.put("on", lockEnable ? "1" : "0");

            adapter.addItem(map);
        }

        // add link pages
        if (!settingsLinks.equals("")) {
            // convert links into menu options to go beneath `|=========|`
            // separator
            array = settingsLinks.split(Pattern.quote("{|}"));

            // Cycles through the generic link icon names 1 to 4.
            int iconId = 1;

            // A divider is added only when the split yields more than two entries, that is, at
            // least one entry after the two legacy settings.
            if (array.length > 2) {
                // add a new section for divider between links and menu
                map = new HashMap<String, String>();
                map.put("type", "section");
                map.put("list", "");
                adapter.addItem(map);
            }

            for (int i = 2; i < array.length; i++) {
                if (!array[i].equals("")) {
                    String[] temp = array[i].split(Pattern.quote("{}"));

                    // Each link needs a non-empty title and URL. Recognized hosts or paths get a
                    // dedicated icon name, and all other links take link1 to link4 in turn.
                    if (!temp[0].equals("") && temp.length > 1 && !temp[1].equals("")) {
                        String imgId = "link" + iconId;

                        // use the right image for the link imgIds if exists
                        if (temp[1].contains("facebook.com")) {
                            imgId = "facebook";
                        } else if (temp[1].contains("twitter.com")) {
                            imgId = "twitter";
                        } else if (temp[1].contains("kakao.com")) {
                            imgId = "kakaostory";
                        } else if (temp[1].contains("instagram.com")) {
                            imgId = "instagram";
                        } else if (temp[1].contains("blog")
                                || temp[1].contains("tistory.com")) {
                            imgId = "blog";
                        } else if (temp[1].contains("myshop/order/list")
                                || temp[1].contains("m/order_list")
                                || temp[1].contains("myp/orderlist")) {
                            imgId = "delivery";
                        } else {
                            // Only unrecognized links advance the counter. Four such links get
                            // link1, link2, link3 and link4. The fourth raises iconId to 5, which
                            // resets it to 1, so a fifth gets link1 again.
                            iconId++;
                        }

                        if (iconId > 4)
                            iconId = 1;

                        map = new HashMap<String, String>();
                        // Link rows carry the icon name, the title and the URL that a click on the
                        // row can use.
                        map.put("type", "link");
                        map.put("icon", imgId);
                        map.put("list", temp[0]);
                        map.put("link", temp[1]);

                        adapter.addItem(map);
                    }
                }
            }
        }

        // app version at bottom and update etc
        // add section header
        map = new HashMap<String, String>();
        map.put("type", "section");
        map.put("list", "");

        adapter.addItem(map);

        // app version and update dialog...
        String update = "";

        // The row's subtext says whether a newer stored version exists; the same comparison
        // decides between the dialog and the toasts in checkUpdate.
        if (AppUtils.isNewerThan(currentVersion, latestVersion)) {
            update = getString(R.string.toast_msg_new_version);
        } else {
            update = getString(R.string.toast_msg_latest_version);
        }

        map = new HashMap<String, String>();
        map.put("type", "version");
        // The label contains HTML bold markup, like the call rows above.
        map.put("list", getString(R.string.current_version) + " <b>"
                + currentVersion + "</b>");
        map.put("subtxt", update);

        adapter.addItem(map);

        // add section header
        map = new HashMap<String, String>();
        map.put("type", "section");
        map.put("list", "");

        adapter.addItem(map);

        // The adapter is attached only after every row exists; later changes go through setItem in
        // updateMenuBadges.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SettingsItemClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reset clicked items
        if (adapter != null) {
            // Clears any highlighted row, then rereads the values that other screens may have
            // changed.
            adapter.setSelectedPosition(-1);
            loadSettings();
        }
    }

}
