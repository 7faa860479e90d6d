/*
 * Robolectric tests of MainActivity's start-up: the splash, the app id, the app_log request and
 * what its config does to the screen, Play services handling, and leaving with back. Every test
 * starts from TestSupport.backend() with Play availability set to 9. It builds MainActivity
 * through TestSupport, then advances the clock or idles until a pref or backend request appears.
 * It then checks prefs, views and the requests BackendServer recorded. BackendServer.config values
 * must be set before the activity is built, because they shape the app_log answer, and relaunch
 * builds a fresh activity over the same prefs to check what carries to the next start.
 */
package com.dalrofen.playment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;
import com.dalrofen.playment.shadows.ShadowPlayServicesUtil;
import com.dalrofen.playment.stub.BackendServer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServicesUtil.class)
public class LaunchTest {
    @Before
    public void setUp() {
        // Runs before any activity is built, so each test starts from the backend state
        // TestSupport.backend sets up.
        TestSupport.backend();
        ShadowPlayServicesUtil.setAvailability(9); // SERVICE_INVALID, as real Play services answer here
    }

    @Test
    public void launcherStartShowsSplashThenLoadsHomeAndAppliesAppLog() {
        // setup() drives create, start and resume, so the splash and first page load are already
        // in place when the asserts run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, TestSupport.launcher()).setup().get();

        ViewGroup body = activity.findViewById(R.id.mainBody);
        // The splash sits in the main body and is visible before any clock advance; later tests
        // check it is detached after a second.
        assertEquals(body, activity.splashLayout.getParent());
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        // The empty default makes a missing id fail the next assert rather than throw.
        String uid = TestSupport.prefs().getString("app_uid", "");
        assertFalse(uid.isEmpty());
        assertEquals(1, ((DalrofenApplication) activity.getApplication()).activityCount);
        assertEquals("http://m.web-shop.example", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, activity.webView.getSettings().getMixedContentMode());

        // Ten seconds of clock let delayed start-up work run; the test then idles until app_log's
        // answer has stored expire, and checks that the uid sent matches the stored one.
        TestSupport.advance(10000);
        TestSupport.idleUntil("app_log", () -> TestSupport.prefs().contains("expire"));
        assertEquals(uid, BackendServer.lastRequest("app_log.php").get("app_uid"));
    }

    /**
     * Builds a new MainActivity over the prefs the earlier launch left, to check what survives
     * into the next start.
     */
    static MainActivity relaunch() {
        return TestSupport.launch().get();
    }

    @Test
    public void appIdKeptInItsOtherStoresComesBackWhenThePrefsLoseIt() {
        TestSupport.launch();
        String uid = TestSupport.prefs().getString("app_uid", "");
        // Clearing every pref leaves only the id's other copies, so the relaunch must put the same
        // uid back into prefs and send it again in app_log.
        TestSupport.prefs().edit().clear().commit();
        relaunch();
        assertEquals(uid, TestSupport.prefs().getString("app_uid", ""));
        assertEquals(uid, BackendServer.lastRequest("app_log.php").get("app_uid"));
    }

    @Test
    public void splashImageNamedByAppLogIsSavedAndShownAtNextLaunch() {
        TestSupport.launch();
        // newsplash appears once the named splash image has been fetched; savedsplash must then
        // hold the name BackendServer configured.
        TestSupport.idleUntil("splash image", () -> TestSupport.prefs().contains("newsplash"));
        assertEquals(BackendServer.config("splash"), TestSupport.prefs().getString("savedsplash", ""));

        // The next launch shows the saved file as the splash layout's first child, and a
        // BitmapDrawable shows it is a decoded image rather than a colour.
        ImageView splash = (ImageView) Robolectric.buildActivity(MainActivity.class, TestSupport.launcher()).setup().get().splashLayout.getChildAt(0);
        assertEquals(ImageView.ScaleType.FIT_XY, splash.getScaleType());
        assertTrue(splash.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void withPlayServicesRegistersGcmAndAdIdTaskRunsCleanly() {
        // Overrides setUp's 9 for this test so the registration path runs.
        ShadowPlayServicesUtil.setAvailability(0);
        // each AsyncTask runs on its own thread; whatever it throws is kept
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Each AsyncTask runs on a real thread, and every Throwable is caught and kept, so a
        // background failure that would otherwise be lost fails the test at the assert below.
        ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                thrown.add(t);
            }
        }).start());
        MainActivity activity = TestSupport.launch().get();

        String deviceId = TestSupport.prefs().getString("device_id", "");
        assertTrue(deviceId, deviceId.startsWith("APA91b"));
        assertTrue(TestSupport.prefs().getLong("reg_time", 0) > 0);
        Map<String, String> log = BackendServer.lastRequest("app_log.php");
        assertEquals(deviceId, log.get("device_id"));
        // BackendServer's device record for this uid must hold the same id, so the registration
        // reached the backend as well as app_log.
        assertEquals(deviceId, BackendServer.device(log.get("app_uid")).get("device_id"));
        assertEquals("", log.get("app_gaid"));
        assertTrue(thrown.toString(), thrown.isEmpty());
        // Whatever alert is latest must not be the Play services error.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Google Play"));
        // One second later the splash has been taken out of the view tree.
        TestSupport.advance(1000);
        assertNull(activity.splashLayout.getParent());
    }

    @Test
    public void withoutPlayServicesErrorDialogShowsAndLoadingGoesOn() {
        BackendServer.config("expire", "N");
        MainActivity activity = TestSupport.launch().get();

        // With setUp's availability, an error dialog about Play services shows, no device id is
        // stored or sent, and the splash is still removed after a second.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertTrue(shadowOf(error).getMessage().toString().contains("Google Play services"));
        assertEquals("", TestSupport.prefs().getString("device_id", ""));
        assertEquals("", BackendServer.lastRequest("app_log.php").get("device_id"));
        TestSupport.advance(1000);
        assertNull(activity.splashLayout.getParent());
    }

    @Test
    public void appLogConfigSetsTabColourBadgesPointsAndLockscreen() {
        // A fixed uid lets setPoints target this device, and lockEnable starts true so the
        // lockscreen N config can be seen turning it off.
        TestSupport.prefs().edit().putString("app_uid", "h5-device").putBoolean("lockEnable", true).commit();
        BackendServer.setPoints("h5-device", 300);
        BackendServer.config("tabstyle", "#FF0000|default_1");
        BackendServer.config("newnews", "n7");
        BackendServer.config("lockscreen", "N");
        BackendServer.config("homeurl", "http://m.web-shop.example/main");
        MainActivity activity = TestSupport.launch().get();

        // The colour part of tabstyle, #FF0000, becomes the bottom menu's background as ARGB
        // 0xffff0000.
        assertEquals(0xffff0000, ((ColorDrawable) activity.findViewById(R.id.bottomMenu).getBackground()).getColor());
        TextView newsBadge = activity.findViewById(R.id.tabBadge5);
        TextView settingsBadge = activity.findViewById(R.id.tabBadge6);
        assertEquals(View.VISIBLE, newsBadge.getVisibility());
        assertEquals("1", newsBadge.getText().toString());
        // An unseen news id raises the news badge and the settings badge to 1.
        assertEquals("1", settingsBadge.getText().toString());
        assertEquals(300, TestSupport.prefs().getInt("apppoint", 0));
        // The lockscreen config clears both lock prefs and stops LockScreenService.
        assertFalse(TestSupport.prefs().getBoolean("lockScreen", true));
        assertFalse(TestSupport.prefs().getBoolean("lockEnable", true));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // the next launch opens the home URL; the same news id again raises no badge, a new one does
        activity = relaunch();
        assertEquals("http://m.web-shop.example/main", shadowOf(activity.webView).getLastLoadedUrl());
        // n7 was already counted, so badge_news stays 1.
        assertEquals(1, TestSupport.prefs().getInt("badge_news", 0));
        BackendServer.config("newnews", "n8");
        activity = relaunch();
        // The new id n8 lifts the badge from 1 to 2.
        assertEquals("2", ((TextView) activity.findViewById(R.id.tabBadge5)).getText().toString());
    }

    @Test
    public void backAtRootPromptsThenSecondBackFinishes() {
        MainActivity activity = TestSupport.launch().get();

        // The first back at the root only shows the back_finish toast; the second finishes.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAtRootWithFinishPopupAsksAndWithFinishAppPopupOpensPage() {
        // With finish_popup on, back shows updateDialog with the app name put into
        // back_finish_popup; the left button dismisses it and the right one finishes.
        BackendServer.config("finish_popup", "Y");
        MainActivity activity = TestSupport.launch().get();
        activity.onBackPressed();
        assertEquals(String.format(activity.getString(R.string.back_finish_popup), activity.getString(R.string.app_name)),
                ((TextView) activity.updateDialog.findViewById(R.id.tv_content)).getText().toString());
        activity.updateDialog.findViewById(R.id.bt_left).performClick();
        assertFalse(activity.updateDialog.isShowing());
        activity.onBackPressed();
        assertTrue(activity.updateDialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.updateDialog.findViewById(R.id.bt_right).performClick();
        assertTrue(activity.isFinishing());

        // With finish_app_popup also on, back opens WebviewActivity on the app_finish_popup page
        // and the activity stays.
        BackendServer.config("finish_app_popup", "Y");
        activity = relaunch();
        activity.onBackPressed();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://api.appservice.example/API4.5/app_finish_popup.php", started.getStringExtra("url"));
        assertFalse(activity.isFinishing());

        // the page closed for today: the finish dialog (finish_popup is on) instead
        TestSupport.prefs().edit().putString("notToday_rp", AppUtils.getTodayDate()).commit();
        activity = relaunch();
        activity.onBackPressed();
        // No page is started this time; back falls through to the finish dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.updateDialog.isShowing());
    }
}
