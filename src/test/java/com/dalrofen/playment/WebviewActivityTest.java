package com.dalrofen.playment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.dalrofen.playment.stub.BackendServer;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** WebviewActivity as MainActivity's page commands and back key open it. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    private MainActivity main;
    private ActivityController<WebviewActivity> controller;
    private WebviewActivity a;

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private void launch() {
        main = TestSupport.launch().get();
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    /** Opens the WebviewActivity that MainActivity started last. */
    private WebviewActivity opened() {
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), i.getComponent().getClassName());
        controller = Robolectric.buildActivity(WebviewActivity.class, i).setup();
        return a = controller.get();
    }

    private void go(DalrofenWebView w, String url) {
        w.getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void feedPageHasTopBarInTabStyleAndResetsItsBadge() {
        BackendServer.config("tabstyle", "#ffffff|default_1");
        launch();
        TestSupport.prefs().edit().putInt("badge_news", 3).putInt("badge_coupon", 2).putInt("badge_push", 1).commit();
        go(main.webView, "dalrofen://shopNews");
        opened();
        assertEquals(a.getString(R.string.settings_menu_news), text(R.id.topBartitle));
        assertEquals(a.getColor(R.color.text_default), ((TextView) a.findViewById(R.id.topBartitle)).getCurrentTextColor());
        assertEquals(R.drawable.btn_back_dark, shadowOf(a.findViewById(R.id.closeBtn).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.line_bg_bottom, shadowOf(a.findViewById(R.id.topBar).getBackground()).getCreatedFromResId());
        assertEquals(0, TestSupport.prefs().getInt("badge_news", -1));
        List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
        assertEquals(3, sent.get(sent.size() - 1).getIntExtra("badge_count", 0));
        DalrofenWebView w = a.webView;
        w.getWebViewClient().onPageStarted(w, "https://api2.appservice.example/API4.5/news_feed.php", null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress_topbar).getVisibility());
        go(w, "dalrofen://title?Weekly news");
        assertEquals("Weekly news", text(R.id.topBartitle));
        View menu = a.findViewById(R.id.bottomMenu);
        assertEquals(View.GONE, menu.getVisibility());
        go(w, "dalrofen://showBottomMenu");
        assertEquals(View.VISIBLE, menu.getVisibility());
        go(w, "dalrofen://hideBottomMenu");
        assertEquals(View.GONE, menu.getVisibility());
        a.findViewById(R.id.closeBtn).performClick();
        assertTrue(a.isFinishing());

        // settings_links names the feed with no address: that title over the built-in feed
        TestSupport.prefs().edit().putString("settings_links", "Shop news{|}Coupons{}default").commit();
        go(main.webView, "dalrofen://shopNews");
        opened();
        assertEquals("Shop news", text(R.id.topBartitle));
        assertEquals("https://api2.appservice.example/API4.5/news_feed.php", shadowOf(a.webView).getLastLoadedUrl());
    }

    @Test
    public void windowHasBottomMenuPendingUrlAndGoesMain() {
        launch();
        go(main.webView, "dalrofen://window?http://m.web-shop.example/event");
        opened();
        assertEquals(View.GONE, a.findViewById(R.id.topBar).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.newsBtn).getVisibility());
        View close = a.findViewById(R.id.settingBtn);
        assertEquals(R.drawable.tab_default_1_close_w, shadowOf(close.getBackground()).getCreatedFromResId());
        DalrofenWebView w = a.webView;
        WebviewActivity.pendingUrl = "http://m.web-shop.example/cart";
        controller.pause().resume();
        assertEquals("http://m.web-shop.example/cart", shadowOf(w).getLastLoadedUrl());
        WebviewActivity.pendingUrl = "reload";
        int reloads = shadowOf(w).getReloadInvocations();
        controller.pause().resume();
        assertEquals(reloads + 1, shadowOf(w).getReloadInvocations());
        assertEquals("", WebviewActivity.pendingUrl);
        a.findViewById(R.id.homeBtn).performClick();
        assertEquals("http://m.web-shop.example/event", shadowOf(w).getLastLoadedUrl());
        go(w, "dalrofen://goMain?http://m.web-shop.example/sale");
        assertTrue(a.isFinishing());
        assertEquals("http://m.web-shop.example/sale", shadowOf(main.webView).getLastLoadedUrl());
        go(main.webView, "dalrofen://window?http://m.web-shop.example/event");
        opened().findViewById(R.id.settingBtn).performClick();
        assertTrue(a.isFinishing());
        go(main.webView, "dalrofen://window?http://m.web-shop.example/event");
        go(opened().webView, "dalrofen://finish");
        assertTrue(a.isFinishing());
    }

    @Test
    public void appPopupClosesForTodayOrNow() {
        launch();
        go(main.webView, "dalrofen://appPopup?https://api.appservice.example/API4.5/app_popup.php");
        opened();
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottomButton).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.topBar).getVisibility());
        a.findViewById(R.id.closeTodayBtn).performClick();
        assertTrue(a.isFinishing());
        assertEquals(AppUtils.getTodayDate(), TestSupport.prefs().getString("notToday", ""));
        go(main.webView, "dalrofen://appPopup?https://api.appservice.example/API4.5/app_popup.php");
        opened();
        a.findViewById(R.id.closePopBtn).performClick();
        assertTrue(a.isFinishing());
        go(main.webView, "dalrofen://appPopup?http://m.web-shop.example/notice");
        opened();
        assertEquals(View.GONE, a.findViewById(R.id.closeTodayBtn).getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void finishPopupQuitsTheApp() {
        BackendServer.config("finish_app_popup", "Y");
        launch();
        main.onBackPressed();
        opened();
        assertEquals(a.getString(R.string.quit), ((Button) a.findViewById(R.id.closePopBtn)).getText().toString());
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.closePopBtn).performClick();
        assertTrue(a.isFinishing());
        assertFalse(TestSupport.prefs().contains("notToday_rp"));
        go(main.webView, "dalrofen://appPopup?https://api.appservice.example/API4.5/app_finish_popup.php");
        opened().findViewById(R.id.closeTodayBtn).performClick();
        assertEquals(AppUtils.getTodayDate(), TestSupport.prefs().getString("notToday_rp", ""));
        assertTrue(a.isFinishing());
    }
}
