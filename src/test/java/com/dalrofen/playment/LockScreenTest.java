package com.dalrofen.playment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import com.dalrofen.playment.stub.BackendServer;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import com.dalrofen.playment.shadows.ShadowPostingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class LockScreenTest {
    /**
     * The application is used for its files dir, for broadcasts, and for the shadow's record of
     * started and stopped services and activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.backend();
        // These static fields outlive a test, so they are cleared to keep one test's post from
        // passing another's asserts.
        ShadowPostingWebView.postedUrl = null;
        ShadowPostingWebView.postedData = null;
    }

    /**
     * banner0.png, banner1.png and so on in the files dir are where the tests expect banner images
     * to be written.
     */
    private File banner(int i) {
        return new File(app.getFilesDir(), "banner" + i + ".png");
    }

    /** LockScreenService as the system runs it after startService, with its screen-off receiver. */
    private ServiceController<LockScreenService> startService() {
        // startCommand(0, 1) passes flags 0 and start id 1, as a first startService would.
        return Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
    }

    private static boolean isScreenOffReceiver(ShadowApplication.Wrapper w) {
        // Both the receiver type and the action must match, so other registered receivers do not
        // count.
        return w.broadcastReceiver instanceof ScreenOffReceiver && w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF);
    }

    /** Stores the check and its banner files as an earlier BannerManager.init does. */
    private void syncBanners() {
        // A logged-in member is needed: the banner check sends dalrofenID as reward_id.
        TestSupport.prefs().edit().putString("dalrofenID", "tester1").putString("mem_type", "1").commit();
        BannerManager.init(app);
        // The wait covers both files and the banner1 pref, since all three are written by
        // background work.
        TestSupport.idleUntil("banner files", () -> banner(0).exists() && banner(1).exists()
                && TestSupport.prefs().contains("banner1"));
    }

    private LockScreenActivity showLockScreen() {
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // The clock text is filled in asynchronously, so callers see a set clock before asserting
        // on it.
        TestSupport.idleUntil("clock", () -> activity.timeView.getText().length() > 0);
        return activity;
    }

    private static void touch(View v, int action, float x, float y, long time) {
        // Down time and event time are equal and meta state is 0; recycle hands the event back to
        // the pool after dispatch.
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags the handle from the screen's middle to x and lets go. */
    private static void drag(LockScreenActivity activity, float toX) {
        long t = SystemClock.uptimeMillis();
        // Touches land 10 px below the handle's top, starting at the screen's middle where the
        // handle rests.
        float y = activity.dragButton.getY() + 10;
        touch(activity.dragButton, MotionEvent.ACTION_DOWN, activity.screenWidth / 2f, y, t);
        touch(activity.dragButton, MotionEvent.ACTION_MOVE, toX, y, t + 50);
        // Down, move and up come 50 ms apart, and the handle is released at toX.
        touch(activity.dragButton, MotionEvent.ACTION_UP, toX, y, t + 100);
    }

    private static void fling(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // A vertical swipe at x 100 through the midpoint, over 50 ms; 400 to 100 is upward, 100 to
        // 400 downward.
        touch(v, MotionEvent.ACTION_DOWN, 100, fromY, t);
        touch(v, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, t + 20);
        touch(v, MotionEvent.ACTION_MOVE, 100, toY, t + 40);
        touch(v, MotionEvent.ACTION_UP, 100, toY, t + 50);
    }

    @Test
    public void lockAgreeInMainWebViewStartsServiceAndStoresBanners() {
        TestSupport.prefs().edit().putString("dalrofenID", "tester1").putString("mem_type", "1").commit();
        MainActivity main = TestSupport.launch().get();
        // Launch must leave the lock screen offered, which the agree handler below relies on.
        assertTrue(TestSupport.prefs().getBoolean("lockScreen", false));

        // Calling the web view client directly acts as the page navigating to the agree link.
        main.webView.getWebViewClient().shouldOverrideUrlLoading(main.webView, "dalrofen://lockAgree");

        assertTrue(TestSupport.prefs().getBoolean("lockEnable", false));
        assertEquals(main.getString(R.string.toast_msg_lock_enable), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        TestSupport.idleUntil("banner files", () -> banner(0).exists() && banner(1).exists()
                && TestSupport.prefs().contains("banner1"));
        assertEquals("tester1", BackendServer.lastRequest("check_lock_banner.php").get("reward_id"));
        assertTrue(TestSupport.prefs().getString("lockjson", "").contains("lock_banner2.png"));
        // sync_time comes back as the string "6"; the screen-off test below treats it as six
        // hours.
        assertEquals("6", TestSupport.prefs().getString("sync_time", ""));
        long updated = Long.parseLong(TestSupport.prefs().getString("lock_update", "0"));
        // lock_update is stored in seconds, so it must be within a minute of now divided by 1000.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - updated) < 60);

        // the started service registers the screen-off receiver
        Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(LockScreenTest::isScreenOffReceiver));
    }

    @Test
    public void lockAgreeWhenOnTurnsOffAndWhenLoggedOutAsksToLogIn() {
        // With no member prefs, agree leaves the lock off, starts no service and shows the
        // login_guide dialog.
        MainActivity main = TestSupport.launch().get();
        WebView web = main.webView;
        web.getWebViewClient().shouldOverrideUrlLoading(web, "dalrofen://lockAgree");
        assertFalse(TestSupport.prefs().getBoolean("lockEnable", false));
        assertNull(shadowOf(main).getNextStartedService());
        assertEquals(String.format(main.getString(R.string.login_guide), main.getString(R.string.app_name)),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());

        // With the lock already on, agree turns it off regardless of login, shows the disable
        // toast and stops the service.
        TestSupport.prefs().edit().putBoolean("lockEnable", true).commit();
        web.getWebViewClient().shouldOverrideUrlLoading(web, "dalrofen://lockAgree");
        assertFalse(TestSupport.prefs().getBoolean("lockEnable", true));
        assertEquals(main.getString(R.string.toast_msg_lock_disable), ShadowToast.getTextOfLatestToast());
        assertEquals(LockScreenService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void screenOffShowsLockScreenAndRefreshesChangedBannersOnlyAfterSyncTime() {
        syncBanners();
        startService();
        // The count is taken after syncBanners, so the asserts below compare with this baseline
        // rather than with zero.
        int checks = BackendServer.count("check_lock_banner.php");

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Ten milliseconds let the receiver's work run before the started activity is read.
        TestSupport.advance(10);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside an
        // activity.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Within sync time, the screen going off starts no new banner check.
        assertEquals(checks, BackendServer.count("check_lock_banner.php"));

        // Only the second banner's image name changes.
        BackendServer.config("lock_banner.2", "102|lock_banner2b.png|5|");
        // Puts the last update six hours and ten seconds back: with now at 100000 s it stores
        // 78390, just past the six-hour sync time, so the next screen-off checks again.
        long old = System.currentTimeMillis() / 1000 - 6 * 3600 - 10;
        TestSupport.prefs().edit().putString("lock_update", String.valueOf(old)).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idleUntil("banner refresh", () -> TestSupport.prefs().getString("banner1", "").endsWith("lock_banner2b.png"));
        assertEquals(checks + 1, BackendServer.count("check_lock_banner.php"));
        assertNotEquals(String.valueOf(old), TestSupport.prefs().getString("lock_update", ""));
        // Each image is fetched once in all: the unchanged first banner is not downloaded again,
        // and the renamed one is downloaded once.
        assertEquals(1, BackendServer.count("/img/lock_banner1.png"));
        assertEquals(1, BackendServer.count("/img/lock_banner2b.png"));
    }

    @Test
    public void lockScreenShowsBannersClockAndSwipesAndIgnoresBack() {
        syncBanners();
        LockScreenActivity activity = showLockScreen();

        // FLAG_SHOW_WHEN_LOCKED lets the activity appear over the keyguard.
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals(2, activity.bannerFlipper.getChildCount());
        // The patterns expect a 12-hour clock with an AM/PM label and a date like a weekday, month
        // name and two-digit day.
        assertTrue(activity.timeView.getText().toString().matches("\\d{1,2}:\\d{2}"));
        assertTrue(activity.ampmView.getText().toString().matches("AM|PM"));
        assertTrue(activity.dateView.getText().toString().matches("[A-Z][a-z]+day, [A-Z][a-z]+ \\d{2}"));

        // An upward fling moves to the next banner and a downward one back; currentBanner and the
        // flipper's displayed child must stay in step.
        fling(activity.bannerFlipper, 400, 100);
        assertEquals(1, activity.currentBanner);
        assertEquals(1, activity.bannerFlipper.getDisplayedChild());
        fling(activity.bannerFlipper, 100, 400);
        assertEquals(0, activity.currentBanner);
        assertEquals(0, activity.bannerFlipper.getDisplayedChild());

        // A full back press, down and up, must not finish the lock screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingWithHomeEndsTheClockTimer() {
        ActivityController<LockScreenActivity> c = Robolectric.buildActivity(LockScreenActivity.class).setup();
        // A home press finishes the lock screen; after destroy the clock timer is cancelled, so
        // java.util.Timer throws IllegalStateException on any new schedule.
        c.userLeaving();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        Timer timer = ReflectionHelpers.getField(c.get(), "clockTimer");
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void aBannerFileThatCannotBeWrittenLeavesTheOthers() {
        // A directory where banner0.png goes makes that file unwritable yet still exist, so
        // syncBanners only finishes its wait if banner1 and its pref are written anyway.
        assertTrue(banner(0).mkdirs()); // no file can be created where the first banner goes
        syncBanners();
    }

    @Test
    public void unlockCreditsTheShownBanner() {
        syncBanners();
        int before = BackendServer.points("tester1");
        LockScreenActivity activity = showLockScreen();
        // The idx of the banner shown at unlock is what the point request must carry.
        String idx = activity.banners.get(activity.currentBanner).get("idx");

        // A drag just 20 px past the middle is not enough: the handle snaps back to
        // halfScreenWidth and stays visible.
        drag(activity, activity.screenWidth / 2f + 20);
        assertFalse(activity.isFinishing());
        assertEquals(activity.halfScreenWidth, activity.dragButton.getX(), 0.01f);
        assertEquals(View.VISIBLE, activity.dragButton.getVisibility());

        // Releasing 5 px from the right edge unlocks: the activity finishes and check_banner_point
        // is sent with rid and reward_id, adding 5 points.
        drag(activity, activity.screenWidth - 5);
        assertTrue(activity.isFinishing());
        TestSupport.idleUntil("banner point", () -> BackendServer.count("check_banner_point.php") > 0);
        Map<String, String> sent = BackendServer.lastRequest("check_banner_point.php");
        assertEquals(idx, sent.get("rid"));
        assertEquals("tester1", sent.get("reward_id"));
        assertEquals(before + 5, BackendServer.points("tester1"));
    }

    @Test
    public void appsButtonOpensBannerLinkWhichPostsPointInMainWebView() {
        syncBanners();
        LockScreenActivity activity = showLockScreen();
        String idx = activity.banners.get(activity.currentBanner).get("idx");

        // Releasing near the left edge finishes and opens MainActivity with the banner link as
        // openurl.
        drag(activity, 5);

        assertTrue(activity.isFinishing());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("dalrofen://bannerLink?" + idx, open.getStringExtra("openurl"));

        // Building MainActivity from that intent makes its web view post to check_banner_point;
        // the posted data is split at & and at the first = to read it as a form, with an absent
        // value read as "".
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertTrue(ShadowPostingWebView.postedUrl.endsWith("/API4.5/check_banner_point.php"));
        Map<String, String> form = new HashMap<>();
        for (String pair : ShadowPostingWebView.postedData.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        assertEquals(idx, form.get("rid"));
        assertEquals("tester1", form.get("reward_id"));
    }

    @Test
    public void serverStopTurnsLockOffAndStopsService() {
        syncBanners();
        // lock_update 1 lies far in the past, so the next screen-off checks the server, whose stop
        // answer turns lockEnable off and stops the service.
        TestSupport.prefs().edit().putBoolean("lockScreen", true).putBoolean("lockEnable", true)
                .putString("lock_update", "1").commit();
        startService();
        BackendServer.config("lock_service", "stop");

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idleUntil("service stop", () -> !TestSupport.prefs().getBoolean("lockEnable", true));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(LockScreenService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void bootRestartsServiceOnlyWhenLockOfferedAndEnabled() {
        // The explicit class makes the boot broadcast reach LockScreenReceiver.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, LockScreenReceiver.class);
        // Offered but not enabled: the boot starts nothing; once lockEnable is set, the same
        // broadcast starts LockScreenService.
        TestSupport.prefs().edit().putBoolean("lockScreen", true).putBoolean("lockEnable", false).commit();
        app.sendBroadcast(boot);
        TestSupport.advance(10);
        assertNull(shadowOf(app).getNextStartedService());

        TestSupport.prefs().edit().putBoolean("lockEnable", true).commit();
        app.sendBroadcast(boot);
        TestSupport.advance(10);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, LockScreenService.class), started.getComponent());
    }
}
