package com.dalrofen.playment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.dalrofen.playment.shadows.ShadowPlayServicesUtil;
import com.dalrofen.playment.stub.BackendServer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The popups app_log's answer brings up after launch (a device with Play services). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class StartupPopupTest {
    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newerVersionOffersUpdateOptionalOrForced() {
        BackendServer.config("expire", "N");
        BackendServer.config("updatever", "1.1");
        MainActivity activity = LaunchTest.relaunch();
        assertTrue(activity.updateDialog.isShowing());
        assertNull(activity.webView.pushDialog);
        assertEquals(String.format(activity.getString(R.string.update_version), "1.1"), text(activity.updateDialog, R.id.tv_content));
        assertEquals(View.VISIBLE, activity.updateDialog.findViewById(R.id.bt_left).getVisibility());
        activity.updateDialog.findViewById(R.id.bt_right).performClick();
        assertEquals("market://details?id=com.dalrofen.playment", nextStarted(activity).getDataString());
        assertFalse(activity.updateDialog.isShowing());

        BackendServer.config("forceupdate", "force1");
        activity = LaunchTest.relaunch();
        assertEquals(String.format(activity.getString(R.string.update_version_force), "1.1"), text(activity.updateDialog, R.id.tv_content));
        assertEquals(View.GONE, activity.updateDialog.findViewById(R.id.bt_left).getVisibility());
        activity.updateDialog.findViewById(R.id.bt_right).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());

        BackendServer.config("forceupdate", "force2");
        activity = LaunchTest.relaunch();
        assertEquals(activity.getString(R.string.quit), text(activity.updateDialog, R.id.bt_left));
        activity.updateDialog.findViewById(R.id.bt_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endedServiceShowsAlertThatQuits() {
        MainActivity activity = LaunchTest.relaunch();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.service_end), shadowOf(alert).getMessage().toString());
        assertNull(activity.webView.pushDialog);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverMessageShowsAsDialogOrToast() {
        BackendServer.config("msg", "Welcome back");
        BackendServer.config("msg_pop", "1");
        MainActivity activity = LaunchTest.relaunch();
        assertTrue(activity.messageDialog.isShowing());
        assertEquals("Welcome back", text(activity.messageDialog, R.id.tv_content));

        BackendServer.config("msg", "Sale today");
        BackendServer.config("msg_pop", "0");
        activity = LaunchTest.relaunch();
        assertEquals("Sale today", ShadowToast.getTextOfLatestToast());
        assertNull(activity.messageDialog);
    }

    @Test
    public void pushOffAsksForAgreementAgainAfterPushConfirmDays() {
        BackendServer.config("expire", "N");
        MainActivity activity = LaunchTest.relaunch();
        Dialog ask = activity.webView.pushDialog;
        assertTrue(ask.isShowing());
        assertEquals(String.format(activity.getString(R.string.push_agree), activity.getString(R.string.app_name)), text(ask, R.id.tv_content));
        ask.findViewById(R.id.bt_left).performClick();
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals(today, TestSupport.prefs().getString("pushAgreeCheckDate", ""));
        TestSupport.idleUntil("push_state", () -> BackendServer.count("push_state.php") == 1);
        assertEquals("0", BackendServer.lastRequest("push_state.php").get("push_agree"));

        // asked today: no dialog; asked more than push_confirm (7) days ago: asked again
        assertNull(LaunchTest.relaunch().webView.pushDialog);
        TestSupport.prefs().edit().putString("pushAgreeCheckDate", LocalDate.now().minusDays(8).format(DateTimeFormatter.BASIC_ISO_DATE)).commit();
        activity = LaunchTest.relaunch();
        activity.webView.pushDialog.findViewById(R.id.bt_right).performClick();
        assertTrue(TestSupport.prefs().getBoolean("pushEnable", false));
        TestSupport.idleUntil("push_state", () -> BackendServer.count("push_state.php") == 2);
        String uid = TestSupport.prefs().getString("app_uid", "");
        assertEquals("1", BackendServer.device(uid).get("push_agree"));
    }

    @Test
    public void koreanDeviceShowsNoticeUntilConfirmed() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.KOREA);
        try {
            assertEquals(NoticeActivity.class.getName(), nextStarted(LaunchTest.relaunch()).getComponent().getClassName());
            TestSupport.prefs().edit().putString("notice_confirm", AppUtils.getTodayDate()).commit();
            assertNull(nextStarted(LaunchTest.relaunch()));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void appPopupPageOpensUnlessClosedForToday() {
        BackendServer.config("appopup", "Y");
        MainActivity activity = LaunchTest.relaunch();
        Intent popup = nextStarted(activity);
        assertEquals(WebviewActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("https://api.appservice.example/API4.5/app_popup.php", popup.getStringExtra("url"));

        TestSupport.prefs().edit().putString("notToday", AppUtils.getTodayDate()).commit();
        activity = LaunchTest.relaunch();
        assertNull(nextStarted(activity));
    }
}
