package com.dalrofen.playment;

import static com.dalrofen.playment.TestSupport.advance;
import static com.dalrofen.playment.TestSupport.idleUntil;
import static com.dalrofen.playment.TestSupport.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.dalrofen.playment.stub.BackendServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop page's dalrofen:// commands, tabs, popups and dialogs on MainActivity's web view. */
@RunWith(RobolectricTestRunner.class)
public class PageCommandTest {
    /**
     * The shop's base address; expected URLs are built by appending a path to it.
     */
    private static final String S = "http://m.web-shop.example/";
    private MainActivity a;
    private DalrofenWebView w;

    @Before
    public void setUp() {
        // Each test starts from a fresh backend stub.
        TestSupport.backend();
    }

    private void launch() {
        a = TestSupport.launch().get();
        w = a.webView;
        // Drains the intents the launch itself started, so next() later returns only what the test
        // caused.
        while (next() != null) {
        }
    }

    private boolean go(String url) {
        // The return value says whether the client took over the URL instead of letting the web
        // view load it.
        boolean r = w.getWebViewClient().shouldOverrideUrlLoading(w, url);
        idle();
        return r;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    private String url() {
        // Takes the next started intent and reads its url extra; this fails if nothing was
        // started.
        return next().getStringExtra("url");
    }

    private String started() {
        Intent i = next();
        // A missing data Uri prints as "null", which is why a chooser shows up as "ACTION_CHOOSER
        // null".
        return i.getAction() + " " + i.getDataString();
    }

    private String js() {
        return shadowOf(w).getLastEvaluatedJavascript();
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static int icon(View v) {
        // Icons are compared by the resource id their background drawable was created from.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private String badge(int i) {
        // Badges are looked up by the name tabBadgeN; a hidden badge reads as "", so "1,,4" means
        // the second badge is hidden.
        TextView t = a.findViewById(a.getResources().getIdentifier("tabBadge" + i, "id", a.getPackageName()));
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    @Test
    public void commandsOpenScreensAndLoadPages() {
        launch();
        assertTrue(go("dalrofen://shareUrl"));
        assertEquals(Intent.ACTION_CHOOSER + " null", started());
        go("dalrofen://safari?http://m.web-shop.example/");
        assertEquals(Intent.ACTION_VIEW + " http://m.web-shop.example/", started());
        // Without a URL the safari command starts nothing.
        go("dalrofen://safari");
        assertNull(next());
        go("dalrofen://shopCoupon");
        Intent i = next();
        assertTrue(i.getStringExtra("url").endsWith("/API4.5/app_coupon.php"));
        assertEquals(a.getString(R.string.settings_menu_coupon), i.getStringExtra("title"));
        go("dalrofen://goMain?http://m.web-shop.example/sale");
        assertEquals(S + "sale", shadowOf(w).getLastLoadedUrl());
        // goMain loads the page with a fixed Referer header.
        assertEquals("http://appservice.example", shadowOf(w).getLastAdditionalHttpHeaders().get("Referer"));
        go("dalrofen://goMain");
        // goMain with no argument loads nothing new, so the last loaded URL is still /sale.
        assertEquals(S + "sale", shadowOf(w).getLastLoadedUrl());
        go("dalrofen://appPointList");
        // Without a stored dalrofenID the point list shows the login guide dialog instead.
        assertEquals(a.getString(R.string.login_guide, a.getString(R.string.app_name)), dialogText());
        // commit() writes synchronously, so the next command already sees the stored id.
        prefs().edit().putString("dalrofenID", "tester1").commit();
        go("dalrofen://appPointList");
        assertTrue(url().endsWith("/API4.5/reward_list.php"));
    }

    @Test
    public void commandsCallTheBackend() {
        launch();
        go("dalrofen://loginCert?tester1");
        // loginCert answers asynchronously; the wait ends once the id has been stored.
        idleUntil("login_cert_self", () -> prefs().contains("dalrofenID"));
        assertEquals("tester1", BackendServer.lastRequest("login_cert_self.php").get("member_id"));
        // The point total and the toast text both come from the stub's answer.
        assertEquals(600, prefs().getInt("apppoint", 0));
        assertEquals("100 points for signing in", toast());
        w.getWebViewClient().shouldOverrideUrlLoading(w, "dalrofen://checkAppPoint"); // no idle: the answer waits
        assertTrue(w.progressDialog.isShowing());
        idleUntil("check_app_point", () -> !w.progressDialog.isShowing());
        assertEquals("tester1", BackendServer.lastRequest("check_app_point.php").get("reward_id"));
        // The JSON after '?' is sent unchanged as stat_data.
        go("dalrofen://shopStat?{\"op\":\"view\"}");
        idleUntil("stat", () -> BackendServer.count("app_common_stat.php") == 1);
        assertEquals("{\"op\":\"view\"}", BackendServer.lastRequest("app_common_stat.php").get("stat_data"));
        // shopOrder?null sends nothing, so the count only reaches 2 through the last order.
        go("dalrofen://shopOrder?null");
        // prdNo remembers the product number, which the later order merges into its stat.
        go("dalrofen://prdNo?P100");
        go("dalrofen://shopOrder?\"qty\":\"2\"");
        idleUntil("order stat", () -> BackendServer.count("app_common_stat.php") == 2);
        // The order stat combines op, the remembered prdno and the fields passed with the command.
        assertEquals("{\"op\":\"order\",\"prdno\":\"P100\",\"qty\":\"2\"}",
                BackendServer.lastRequest("app_common_stat.php").get("stat_data"));
    }

    @Test
    public void commandsAnswerTheScriptAndKeepSettings() {
        launch();
        go("dalrofen://appointReset?250");
        // A non-numeric value is ignored, so the points stay at 250.
        go("dalrofen://appointReset?x1");
        go("dalrofen://getAppPoint?showPoint");
        assertEquals("showPoint(250);", js());
        // Without the name of a JavaScript function these commands evaluate nothing and start
        // nothing.
        for (String c : new String[] {"getAppPoint", "checkNewMessage", "checkUpdate", "getUId", "prdNo", "viewImage"}) {
            go("dalrofen://" + c);
        }
        assertEquals("showPoint(250);", js());
        assertNull(next());
        go("dalrofen://prdNo?P1");
        go("dalrofen://shopOrder");
        idleUntil("order stat", () -> BackendServer.count("app_common_stat.php") == 1);
        // With no argument the order stat carries only op and prdno.
        assertEquals("{\"op\":\"order\",\"prdno\":\"P1\"}", BackendServer.lastRequest("app_common_stat.php").get("stat_data"));
        go("dalrofen://checkUpdate?verCheck");
        assertEquals("verCheck('1.0','1.0');", js());
        prefs().edit().putString("updatever", "1.0.1").commit();
        go("dalrofen://checkUpdate?verCheck");
        // The second version in verCheck follows the updatever preference.
        assertEquals("verCheck('1.0','1.0.1');", js());
        go("dalrofen://getUId?setUid");
        // setUid passes the stored app_uid and fixed flags to the page's function.
        assertEquals("setUid('" + prefs().getString("app_uid", "") + "',false,false,'YOUR_APP_ID','1');", js());
        prefs().edit().putString("dalrofenID", "tester1").commit();
        go("dalrofen://cafe24ECNUM?3");
        assertEquals("3", prefs().getString("mem_type", ""));
        // cafe24ECNUM stores mem_type and also forgets the signed-in id.
        assertFalse(prefs().contains("dalrofenID"));
        go("dalrofen://showMsg?Hello%20there");
        // The argument is percent-decoded before the toast shows it.
        assertEquals("Hello there", toast());
        go("dalrofen://setAlarm?%7B%22title%22%3A%22Cart%22%7D");
        // setAlarm stores the decoded JSON, and unsetAlarm removes it.
        assertEquals("{\"title\":\"Cart\"}", prefs().getString("retarget_set_data", ""));
        go("dalrofen://unsetAlarm");
        assertFalse(prefs().contains("retarget_set_data"));
        prefs().edit().putString("dalrofenID", "tester1").putString("shop_key", "k").commit();
        go("dalrofen://shopLogout");
        // shopLogout removes both shop_key and dalrofenID.
        assertFalse(prefs().contains("shop_key") || prefs().contains("dalrofenID"));
    }

    @Test
    public void tabsFromTheServerRunTheirActionsWithPressedIcons() {
        // Tab entries are separated by "{|}", and each entry is an action name, then "{}", then an
        // optional URL.
        BackendServer.config("tab_menu_set", "push{}{|}coupon{}{|}cart{}http://m.web-shop.example/cart{|}"
                + "my{}http://m.web-shop.example/my{|}share{}{|}more{}");
        launch();
        View push = a.findViewById(R.id.prevBtn);
        // The view ids keep the default tab names, but the first tab now runs "push", shown by its
        // "_w" icon.
        assertEquals(R.drawable.tab_default_1_push_w, icon(push));
        long t = SystemClock.uptimeMillis();
        push.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Pressing the tab swaps to the icon without "_w", and releasing it swaps back; the action
        // runs on release.
        assertEquals(R.drawable.tab_default_1_push, icon(push));
        push.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(R.drawable.tab_default_1_push_w, icon(push));
        assertTrue(url().endsWith("/API4.5/push_feed.php"));
        tap(R.id.nextBtn);
        assertTrue(url().endsWith("/API4.5/app_coupon.php"));
        tap(R.id.homeBtn);
        Intent i = next();
        // A tab that has a URL opens that URL in a new screen, titled with the tab's name.
        assertEquals(S + "cart", i.getStringExtra("url"));
        assertEquals(a.getString(R.string.tab_cart), i.getStringExtra("title"));
        tap(R.id.reloadBtn);
        assertEquals(a.getString(R.string.tab_my), next().getStringExtra("title"));
        tap(R.id.newsBtn);
        assertEquals(Intent.ACTION_CHOOSER + " null", started());
        tap(R.id.settingBtn);
        idle();
        // The "more" tab calls a page function instead of opening a screen.
        assertEquals("dalrofen_more_tabmenu()", js());
        go("dalrofen://badgeCart?4");
        go("dalrofen://badgePush?add");
        // Cart shows 4, push shows 1 after "add", and the coupon badge stays hidden.
        assertEquals("1,,4", badge(1) + "," + badge(2) + "," + badge(3));
    }

    @Test
    public void defaultTabsNavigateCountBadgesAndFollowTheStyle() {
        launch();
        shadowOf(w).pushEntryToHistory(S + "p0");
        // Two history entries, so both back and forward have somewhere to go.
        shadowOf(w).pushEntryToHistory(S + "p1");
        tap(R.id.prevBtn);
        tap(R.id.nextBtn);
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertEquals(1, shadowOf(w).getGoForwardInvocations());
        int reloads = shadowOf(w).getReloadInvocations();
        tap(R.id.reloadBtn);
        assertEquals(reloads + 1, shadowOf(w).getReloadInvocations());
        tap(R.id.homeBtn);
        assertEquals(w.homeUrl, shadowOf(w).getLastLoadedUrl());
        w.getWebViewClient().onPageFinished(w, w.homeUrl);
        // When the home page finishes loading, the web view's history is cleared.
        assertTrue(shadowOf(w).wasClearHistoryCalled());
        go("dalrofen://badgeNews?2");
        assertEquals("2", badge(5));
        go("dalrofen://badgePush?add");
        go("dalrofen://badgeCoupon?down");
        // The coupon count was already 0 before "down" and is still 0 afterwards.
        assertEquals(0, prefs().getInt("badge_coupon", -1));
        assertEquals("3", badge(6));
        go("dalrofen://checkNewMessage?fn");
        // checkNewMessage passes two counts to the named function.
        assertEquals("fn(2,1);", js());
        List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
        // The latest broadcast carries the same total, 3, that the sixth badge shows.
        assertEquals(3, sent.get(sent.size() - 1).getIntExtra("badge_count", 0));
        assertEquals(R.drawable.tab_default_1_home_w, icon(a.findViewById(R.id.homeBtn)));
        go("dalrofen://tabstyle?#ffffff|default_1");
        // An explicit default_1 style switches the tabs to the icons without "_w" and the line_bg
        // bar.
        assertEquals(R.drawable.tab_default_1_home, icon(a.findViewById(R.id.homeBtn)));
        assertEquals(R.drawable.line_bg, icon(a.findViewById(R.id.bottomMenu)));
        prefs().edit().putString("tabstyle", "#ffffff").commit();
        // A colour alone, with the tabstyle preference set, picks the default_4 icon set; each
        // tab's view is found by its tag.
        go("dalrofen://tabstyle?#ffffff");
        for (String tab : new String[] {"prev", "next", "home", "reload", "news", "settings"}) {
            View b = a.findViewById(R.id.bottomMenu).findViewWithTag(tab);
            assertEquals("tab_default_4_" + tab, a.getResources().getResourceEntryName(icon(b)));
        }
        go("dalrofen://hideBottomMenu");
        assertEquals("down", w.menuState);
        // Hiding starts an animation on the bar and records "down"; showing records "up".
        assertTrue(a.findViewById(R.id.bottomMenu).getAnimation() != null);
        go("dalrofen://showBottomMenu");
        assertEquals("up", w.menuState);
    }

    @Test
    public void popActionShowsIconAndBanner() {
        launch();
        ViewGroup root = a.findViewById(R.id.mainBody);
        int children = root.getChildCount();
        // Called directly, without idling: the popup view is added at once.
        w.handleScheme("dalrofen://popAction?{\"typ\":\"pop\",\"ico\":\"cart\",\"bgc\":\"#ff0000\"}");
        assertEquals(children + 1, root.getChildCount());
        advance(3000);
        // After 3 s the pop view is gone, and the cart badge count has been raised to 1.
        assertEquals(children, root.getChildCount());
        assertEquals(1, prefs().getInt("badge_cart", 0));
        // The banner's text is percent-decoded; the banner is tagged "ban" followed by its id.
        go("dalrofen://popAction?{\"typ\":\"banner\",\"id\":\"7\",\"txt\":\"Sale%20today\",\"url\":\"" + S + "sale\"}");
        advance(3000);
        ViewGroup banner = root.findViewWithTag("ban7");
        // After its 3 s entry the banner rests at a translationY of 0.8.
        assertEquals(0.8f, banner.getTranslationY(), 0.001f);
        assertEquals("Sale today", ((TextView) banner.getChildAt(0)).getText().toString());
        go("dalrofen://popClose?7");
        assertNull(root.findViewWithTag("ban7"));
        go("dalrofen://popAction?{\"typ\":\"banner\",\"id\":\"8\",\"txt\":\"Go\",\"url\":\"" + S + "sale\"}");
        ((ViewGroup) root.findViewWithTag("ban8")).getChildAt(0).performClick();
        assertEquals(S + "sale", url());
        assertNull(root.findViewWithTag("ban8"));
    }

    @Test
    public void progressBarAdvancesWithThePage() {
        launch();
        ProgressBar bar = a.findViewById(R.id.progress_horizontal);
        assertEquals(0, bar.getProgress());
        int reloads = shadowOf(w).getReloadInvocations();
        w.getWebViewClient().onPageStarted(w, S, null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // At 100 % the bar is hidden later, so the test waits for it instead of checking at once.
        w.getWebChromeClient().onProgressChanged(w, 100);
        idleUntil("progress", () -> bar.getVisibility() == View.GONE);
        assertEquals(100, bar.getProgress());
        // Page progress alone triggers no reload.
        assertEquals(reloads, shadowOf(w).getReloadInvocations());
    }

    @Test
    public void windowOpenPopupAndBackOrder() {
        launch();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        // The message carries a WebViewTransport, as a real window.open would.
        msg.obj = w.new WebViewTransport();
        assertTrue(w.getWebChromeClient().onCreateWindow(w, false, true, msg));
        WebView popup = w.popupWebView;
        assertEquals(a.getString(R.string.close_window), w.closeButton.getText().toString());
        // The popup is added to mainBody, and a close button is shown with it.
        assertEquals(a.findViewById(R.id.mainBody), popup.getParent());
        popup.getWebViewClient().onPageStarted(popup, "dalrofen://shopNews", null);
        idle();
        assertEquals("opener.location.href='dalrofen://shopNews';", shadowOf(popup).getLastEvaluatedJavascript());
        shadowOf(popup).setCanGoBack(true);
        a.onBackPressed();
        // Back goes back inside the popup while it can.
        assertEquals(1, shadowOf(popup).getGoBackInvocations());
        shadowOf(popup).setCanGoBack(false);
        a.onBackPressed();
        idle();
        // When the popup can't go back, back closes it through script.
        assertEquals("self.close()", shadowOf(popup).getLastEvaluatedJavascript());
        w.closeButton.performClick();
        idle();
        assertEquals("self.close();", shadowOf(popup).getLastEvaluatedJavascript());
        w.getWebChromeClient().onCloseWindow(popup);
        // onCloseWindow removes both the popup and its close button from the screen.
        assertNull(popup.getParent());
        assertNull(w.closeButton.getParent());
        shadowOf(w).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        shadowOf(w).setCanGoBack(false);
        a.onBackPressed();
        // The first back at the main page's root only shows a toast; the second one finishes.
        assertEquals(a.getString(R.string.back_finish), toast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageDialogsAreTheAppsDialogs() {
        BackendServer.config("expire", "N");
        launch();
        List<String> results = new ArrayList<>();
        // Counts confirmations; a cancel doesn't reach the receiver.
        JsResult.ResultReceiver receiver = r -> results.add("confirmed");
        w.getWebChromeClient().onJsAlert(w, "", "Saved", new JsResult(receiver));
        assertEquals("Saved", dialogText());
        // The alert appears in the app's own dialog, and the right button confirms it.
        click(R.id.bt_right);
        JsResult confirm = new JsResult(receiver);
        w.getWebChromeClient().onJsConfirm(w, "", "Delete?", confirm);
        assertEquals("Delete?", dialogText());
        click(R.id.bt_left);
        // The left button cancels a confirm.
        assertTrue(shadowOf(confirm).wasCancelled());
        w.getWebChromeClient().onJsAlert(w, "", "dalrofen://showMsg?Hi", new JsResult(receiver));
        assertEquals("Hi", toast());
        assertEquals(2, results.size());
        JsResult hidden = new JsResult(receiver);
        shadowOf(w.hiddenWebView).getWebChromeClient().onJsConfirm(w.hiddenWebView, "", "?", hidden);
        // Confirms from the hidden web view are cancelled at once.
        assertTrue(shadowOf(hidden).wasCancelled());
        w.getWebViewClient().onReceivedSslError(w, new SslErrorHandler() {
            @Override
            public void proceed() {
                results.add("proceed");
            }
        }, null);
        // The SSL warning names the page's host, and the right button lets loading proceed.
        assertEquals(a.getString(R.string.ssl_error, "m.web-shop.example"), dialogText());
        click(R.id.bt_right);
        assertEquals("proceed", results.get(2));
        // The push dialog is dismissed first, so the latest dialog found after pushAgree is the
        // new one.
        w.pushDialog.dismiss();
        go("dalrofen://pushAgree");
        assertEquals(a.getString(R.string.push_agree, a.getString(R.string.app_name)), dialogText());
    }

    @Test
    public void pullDownTwiceRefreshesThePage() throws Exception {
        launch();
        SwipeRefreshLayout refresh = a.findViewById(R.id.swype_layout);
        for (int k = 0; k < 2; k++) {
            long t = SystemClock.uptimeMillis();
            w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
            w.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
            // Two pulls of 300 px from near the top turn pull-to-refresh on and show the pull_down
            // hint.
            w.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 350, 0));
        }
        assertTrue(refresh.isEnabled());
        assertEquals(a.getString(R.string.pull_down), toast());
        // SwipeRefreshLayout exposes no getter for its listener, so it is read through reflection.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        int reloads = shadowOf(w).getReloadInvocations();
        ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        assertTrue(refresh.isRefreshing());
        assertEquals(reloads + 1, shadowOf(w).getReloadInvocations());
        w.getWebViewClient().onPageFinished(w, S);
        // Finishing the page stops the spinner and turns pull-to-refresh off again.
        assertFalse(refresh.isRefreshing() || refresh.isEnabled());
    }

    @Test
    public void otherSchemesStartTheirApps() {
        launch();
        // An ordinary http link isn't taken over; the web view loads it itself.
        assertFalse(go(S + "item"));
        go("tel:0212345678");
        assertEquals(Intent.ACTION_DIAL + " tel:0212345678", started());
        go("sms:01012345678");
        assertEquals(Intent.ACTION_SENDTO + " sms:01012345678", started());
        go("market://details?id=com.example.pay");
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.pay", started());
        go("intent://scan/#Intent;scheme=zxing;package=com.example.scan;end");
        assertEquals(Intent.ACTION_VIEW + " market://search?q=pname:com.example.scan", started());
        go("kakaolink://send?x=1");
        // A kakaolink URL opens the messenger's store page.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.kakao.talk", started());
        go("intent:#Intent;x.y=1;end");
        go("intent:#Intent;action=android.intent.action.MAIN;end");
        assertTrue(go("about:blank"));
        // Malformed intent: URLs start nothing, and about:blank is taken over without starting
        // anything.
        assertNull(next());
        prefs().edit().putString("dalrofenID", "tester1").commit();
        go("http://m.shop.example/exec/front/Member/logout/");
        // Visiting the shop's logout path forgets the signed-in id.
        assertFalse(prefs().contains("dalrofenID"));
    }
}
