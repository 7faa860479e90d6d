/*
 * Robolectric tests of SettingsActivity and NotiSettingsActivity against BackendServer. Each test
 * sets BackendServer.config values, then calls openSettings(). That launches MainActivity, sends
 * it the showSettings link and builds the SettingsActivity it started. Rows are found by the
 * "type" in each adapter item map, so list layouts are compared as a comma-joined type sequence
 * and taps are made by type or position. The main field keeps that MainActivity, so tests can
 * check its web view after a settings row has acted on it.
 */
package com.dalrofen.playment;

import static com.dalrofen.playment.TestSupport.idleUntil;
import static com.dalrofen.playment.TestSupport.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import com.dalrofen.playment.stub.BackendServer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (showSettings, the settings tab) and notification settings against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.backend();
        // Removes cookies left by an earlier test; only the signed-in test sets a login cookie of
        // its own.
        CookieManager.getInstance().removeAllCookies(null);
    }

    private SettingsActivity openSettings() {
        main = TestSupport.launch().get();
        // The link goes through the WebViewClient's override, as a tap in the page would.
        main.webView.getWebViewClient().shouldOverrideUrlLoading(main.webView, "dalrofen://showSettings");
        return started(main, SettingsActivity.class);
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the recorded intent, so
        // its extras reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> types(SettingsActivity s) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.adapter.getCount(); i++) {
            // Section rows are included, so positions here match adapter positions.
            out.add((String) s.adapter.getItemMap(i).get("type"));
        }
        return out;
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    private static void flip(ListView list, int position, boolean on) {
        ((Switch) list.getAdapter().getView(position, null, list).findViewById(R.id.listswitch)).setChecked(on);
    }

    private static View row(SettingsActivity s, int position) {
        return s.adapter.getView(position, null, (ListView) s.findViewById(R.id.listview));
    }

    /** Taps a row (position or type); gives the intent it started. */
    private static Intent click(SettingsActivity s, Object row) {
        // An Integer is taken as a position; anything else is matched against the types, taking
        // the first row of that type.
        int p = row instanceof Integer ? (Integer) row : types(s).indexOf(row);
        ((ListView) s.findViewById(R.id.listview)).performItemClick(row(s, p), p, p);
        // Null when the tap started no activity.
        return shadowOf(s).getNextStartedActivity();
    }

    private static Switch toggle(SettingsActivity s, String type) {
        return row(s, types(s).indexOf(type)).findViewById(R.id.listswitch);
    }

    @Test
    public void showSettingsListsStoredConfigAndOpensRows() {
        BackendServer.config("newnews", "n7");
        SettingsActivity s = openSettings();

        assertEquals("section,news,pms,cscenter,section,login,push,lock,section,version,section", String.join(",", types(s)));
        // newnews is set, so row 1 (news) shows its marker while row 2 (pms) does not.
        assertEquals(View.VISIBLE, row(s, 1).findViewById(R.id.listnew).getVisibility());
        assertEquals(View.GONE, row(s, 2).findViewById(R.id.listnew).getVisibility());
        // Signed out, the point title is the login_need text followed by "   - ".
        assertEquals(s.getString(R.string.login_need) + "   - ", ((TextView) s.findViewById(R.id.point_title)).getText().toString());

        assertEquals("https://api2.service.example/API4.5/news_feed.php", click(s, "news").getStringExtra("url"));
        Intent dial = click(s, "cscenter");
        // The cscenter row opens a dial intent for the configured number.
        assertEquals(Intent.ACTION_DIAL + " tel:1600-0000", dial.getAction() + " " + dial.getDataString());
        assertTrue(click(s, "login").getBooleanExtra("fromSettings", false));
        s.findViewById(R.id.myPoint).performClick();
        assertEquals(".LoginActivity", next(s));

        s.findViewById(R.id.closeBtn).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void customMenuAndLinkRows() {
        // Entries are separated by "{|}" and fields by "{}", as type{}label. This list replaces
        // the default news, pms, cscenter rows.
        BackendServer.config("settings_menu", "news{}Notice{|}coupon{}My coupons{|}cscenter{}02-123");
        // Links are name{}url. Of these five, only Blog and Event become link rows, at positions 9
        // and 10; the others add none.
        BackendServer.config("settings_links", "default{}{|}Y{}{|}Blog{}http://blog.example/a{|}Event{}dalrofen://m.web-shop.example/event{|}Soon{}");
        BackendServer.config("newcoupon", "c1");
        SettingsActivity s = openSettings();

        assertEquals("section,news,coupon,cscenter,section,login,push,lock,section,link,link,section,version,section", String.join(",", types(s)));
        assertEquals(View.VISIBLE, row(s, 2).findViewById(R.id.listnew).getVisibility());
        assertEquals("blog", s.adapter.getItemMap(9).get("icon"));
        assertEquals("link1", s.adapter.getItemMap(10).get("icon"));
        assertEquals("https://api2.service.example/API4.5/app_coupon.php", click(s, "coupon").getStringExtra("url"));
        assertEquals("http://blog.example/a", click(s, 9).getStringExtra("url"));
        // A link with the app's scheme loads as an http address in the main web view, and settings
        // finishes.
        click(s, 10);
        assertEquals("http://m.web-shop.example/event", shadowOf(main.webView).getLastLoadedUrl());
        assertTrue(s.isFinishing());
    }

    @Test
    public void withoutPointsLockOrAutoLoginThoseRowsAreLeftOut() {
        // With all three set to N, the myPoint panel and the login and lock rows are left out.
        BackendServer.config("loginpoint", "N");
        BackendServer.config("lockscreen", "N");
        BackendServer.config("auto_login", "N");
        SettingsActivity s = openSettings();
        assertEquals(View.GONE, s.findViewById(R.id.myPoint).getVisibility());
        assertEquals("section,news,pms,cscenter,section,push,section,version,section", String.join(",", types(s)));
    }

    @Test
    public void settingsTabWhenSignedInShowsPointsAndLogsOut() {
        // Signed in through the stored id and shop values plus the matching login cookie, the
        // settings tab shows the points that BackendServer returns.
        prefs().edit().putString("dalrofenID", "tester1").putString("shop_host", "shop")
                .putString("shop_login_cookie", "shop_member")
                .putString("shop_logout_url", "http://m.shop.example/exec/front/Member/logout/").commit();
        CookieManager.getInstance().setCookie("http://m.web-shop.example", "shop_member=tester1");
        main = TestSupport.launch().get();
        main.findViewById(R.id.settingBtn).performClick();
        SettingsActivity s = started(main, SettingsActivity.class);

        assertEquals("500 PT", ((TextView) s.findViewById(R.id.point)).getText().toString());
        s.findViewById(R.id.myPoint).performClick();
        assertEquals("https://api2.dalrofen.co.kr/API4.5/reward_list.php", shadowOf(s).getNextStartedActivity().getStringExtra("url"));

        // Logout removes the id and shop prefs, loads shop_logout_url in the main web view and
        // finishes settings.
        click(s, "logout");
        assertFalse(prefs().contains("dalrofenID") || prefs().contains("shop_host"));
        assertEquals("http://m.shop.example/exec/front/Member/logout/", shadowOf(main.webView).getLastLoadedUrl());
        assertTrue(s.isFinishing());
    }

    @Test
    public void pushSwitchReportsOnAndOpensNotificationSettingsOnOff() {
        SettingsActivity s = openSettings();
        // Turning push on stores pushEnable and reports push_agree 1 to push_state.
        toggle(s, "push").setChecked(true);
        assertTrue(prefs().getBoolean("pushEnable", false));
        idleUntil("push_state", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Push notifications are on"));
        assertEquals("1", BackendServer.lastRequest("push_state.php").get("push_agree"));

        Switch push = toggle(s, "push");
        // Turning it off here does not take: the switch stays checked, the pref stays true, and
        // NotiSettingsActivity opens, where push can be turned off.
        push.setChecked(false);
        assertTrue(push.isChecked());
        assertTrue(prefs().getBoolean("pushEnable", false));
        assertEquals(".NotiSettingsActivity", next(s));
    }

    @Test
    public void lockSwitchNeedsLoginThenStartsAndStopsTheService() {
        SettingsActivity s = openSettings();
        // Without dalrofenID the lock switch only starts LoginActivity: no pref and no service.
        toggle(s, "lock").setChecked(true);
        assertEquals(".LoginActivity", next(s));
        assertFalse(prefs().contains("lockEnable"));
        assertNull(shadowOf(s).getNextStartedService());

        prefs().edit().putString("dalrofenID", "tester1").commit();
        toggle(s, "lock").setChecked(true);
        assertTrue(prefs().getBoolean("lockEnable", false));
        assertEquals(LockScreenService.class.getName(), shadowOf(s).getNextStartedService().getComponent().getClassName());
        assertEquals(s.getString(R.string.toast_msg_lock_enable), ShadowToast.getTextOfLatestToast());
        // Enabling also leads to a check_lock_banner request, awaited because it is not
        // synchronous.
        idleUntil("check_lock_banner", () -> BackendServer.count("check_lock_banner.php") > 0);

        toggle(s, "lock").setChecked(false);
        assertFalse(prefs().getBoolean("lockEnable", true));
        assertEquals(LockScreenService.class.getName(), shadowOf(s).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void versionRowOffersUpdateOrRegistersTesterOnEighthTap() {
        // An updatever newer than the installed version marks the version row and makes a tap
        // offer the store page.
        BackendServer.config("updatever", "1.1");
        SettingsActivity s = openSettings();
        assertEquals(s.getString(R.string.toast_msg_new_version), s.adapter.getItemMap(9).get("subtxt"));
        click(s, "version");
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.update_version, "1.1"), ((TextView) update.findViewById(R.id.tv_content)).getText().toString());
        update.findViewById(R.id.bt_right).performClick();
        assertEquals("market://details?id=com.dalrofen.playment", shadowOf(s).getNextStartedActivity().getDataString());

        // With updatever 1.0 a fresh screen finds no update, so taps count toward tester
        // registration.
        prefs().edit().putString("updatever", "1.0").commit();
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < 7; i++) {
            click(s, "version");
            assertEquals(s.getString(R.string.toast_msg_latest_version), ShadowToast.getTextOfLatestToast());
        }
        // The eighth tap, with push not enabled, asks for push to be turned on. The next tap, with
        // push on, registers the device with tester 1.
        click(s, "version");
        assertEquals(s.getString(R.string.toast_msg_push_check), ShadowToast.getTextOfLatestToast());
        prefs().edit().putBoolean("pushEnable", true).commit();
        click(s, "version");
        idleUntil("register_tester", () -> "Registered as a tester".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", BackendServer.device(prefs().getString("app_uid", "")).get("tester"));
    }

    @Test
    public void darkStatusColourInCapitalsKeepsLightIcons() {
        BackendServer.config("status_set", "#1A1A1A");
        SettingsActivity s = openSettings();
        // A dark status colour keeps SYSTEM_UI_FLAG_LIGHT_STATUS_BAR clear, so the status icons
        // stay light.
        assertEquals(0, s.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void versionRowComparesVersionPartsAsNumbers() {
        // With 1.9 installed, "1.10" counts as newer because each part is compared as a number (10
        // > 9); as text, "1.10" would sort before "1.9".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        BackendServer.config("updatever", "1.10");
        SettingsActivity s = openSettings();
        assertEquals(s.getString(R.string.toast_msg_new_version), s.adapter.getItemMap(types(s).indexOf("version")).get("subtxt"));
    }

    @Test
    public void notificationSettingsRowsSwitchesAndTheirEffectOnPushes() {
        prefs().edit().putBoolean("pushEnable", true).commit();
        SettingsActivity s = openSettings();
        // Row 6 is push; its sublistmenu view opens the notification settings.
        row(s, 6).findViewById(R.id.sublistmenu).performClick();
        NotiSettingsActivity n = started(s, NotiSettingsActivity.class);
        ListView list = n.findViewById(R.id.listview);
        NotiSettingsAdapter a = (NotiSettingsAdapter) list.getAdapter();
        // The list fills in only after the push_state request with op=state answers, growing past
        // two rows.
        idleUntil("push_state op=state", () -> a.getCount() > 2);
        assertEquals("state", BackendServer.lastRequest("push_state.php").get("op"));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            rows.append(a.getItemMap(i).get("type")).append(':').append(a.getItemMap(i).get("list")).append(',');
        }
        // Positions used below: 1 push, 3 retarget, 7 ps2 (sound), 8 ps3 (LED).
        assertEquals("section:,push:Notifications,section:,retarget:Cart reminder,etiquette:Quiet hours,section:,"
                + "ps1:Vibrate,ps2:Sound,ps3:LED light,ps4:Show popup,", rows.toString());
        assertTrue(prefs().getBoolean("ps_retarget", false));
        assertFalse(prefs().getBoolean("ps_etiquette", true));

        // Turning the cart reminder off sends op retarget with push_agree 0 and clears
        // ps_retarget.
        flip(list, 3, false);
        idleUntil("push_state op=retarget", () -> "Cart reminder off".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = BackendServer.lastRequest("push_state.php");
        assertEquals("retarget 0", sent.get("op") + " " + sent.get("push_agree"));
        assertFalse(prefs().getBoolean("ps_retarget", true));
        flip(list, 7, false);
        flip(list, 8, true);
        assertFalse(prefs().getBoolean("ps2", true));
        assertTrue(prefs().getBoolean("ps3", false));

        // vibrate was on since push was agreed: a push now vibrates and blinks, silently
        Intent push = new Intent().putExtra("msg_type", "push").putExtra("msg", "Hi").putExtra("popup", "N");
        for (String k : "msg_idx image_url push_back title notice_title short_cut text_color".split(" ")) {
            push.putExtra(k, "");
        }
        // Called directly, so no receiver or service runs. popup "N" keeps any pop-up from
        // starting.
        AppUtils.showNotification(app, push, null);
        Notification noti = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // Sound is off (ps2), so the defaults hold only vibrate and lights.
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, noti.defaults);

        // Push off from this screen clears pushEnable, finishes it and reports push_state with no
        // op.
        flip(list, 1, false);
        assertFalse(prefs().getBoolean("pushEnable", true));
        assertTrue(n.isFinishing());
        idleUntil("push_state off", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Push notifications are off"));
        assertNull(BackendServer.lastRequest("push_state.php").get("op"));
    }
}
