/*
 * Robolectric tests of the push path from broadcast to screen. A message built by push() is
 * broadcast to the manifest's receiver, and receive() runs the GcmIntentService it starts by hand.
 * The tests then check the posted notification, the push_checker receipt that BackendServer
 * records, the badge count, and the pop-up or MainActivity that follows. Other tests feed
 * MainActivity openurl, openType and pushCheckIdx extras to check where a tapped message leads.
 * The last ones check the cart reminder alarm: the page sets it through a setAlarm link, leaving
 * with Home schedules it, and returning cancels it.
 */
package com.dalrofen.playment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import com.dalrofen.playment.stub.BackendServer;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Request path of the cart page; both API hosts in openRouting append it, and the reminder's
     * tap intent must end with it.
     */
    private static final String CART = "/API4.5/app_retarget_cart.php";

    private Application app;
    private NotificationManager notifications;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        // Runs before the prefs are written, so every test starts with push on and the app_uid
        // that receipts are checked against.
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        TestSupport.prefs().edit().putBoolean("pushEnable", true).putString("app_uid", "uid-push").commit();
    }

    /** A GCM message as the push service sends it; keys in pairs, the rest of API.md's keys empty. */
    private static Intent push(String... pairs) {
        // setPackage keeps the broadcast to this app's receivers; the action is the one GCM
        // messages arrive with.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.dalrofen.playment");
        // Every key gets an empty string first, so the receiving code finds "" rather than a
        // missing extra. For example, push("msg", "Hi") still carries title "".
        for (String key : new String[] {"msg_type", "msg_idx", "image_url", "push_back", "title", "notice_title", "msg",
                "popup", "short_cut", "text_color"}) {
            intent.putExtra(key, "");
        }
        // Arguments are read as key, value, key, value; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        return intent;
    }

    /** Sends the broadcast to the manifest's receiver and runs the service it started. */
    private void receive(Intent message) {
        // The ordered broadcast is queued on the main looper, so idle() is what makes the receiver
        // run and start its service.
        app.sendOrderedBroadcast(message, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the test builds GcmIntentService from the
        // recorded intent and calls onHandleIntent itself.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        // Runs what the service posted back to the main thread, such as activity starts and
        // notification work, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted(int id) {
        // Waits until a notification with this id exists. Pushes use id 1 and the cart reminder
        // uses id 2, so a reminder never replaces a push.
        TestSupport.idleUntil("notification " + id, () -> shadowOf(notifications).getNotification(id) != null);
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void pushWithPictureIsPostedReceiptSentBadgeRaisedAndPopupOpened() {
        receive(push("msg_type", "push", "msg_idx", "77", "title", "Sale", "msg", "Half price today",
                "image_url", "https://api.backend.example/img/push.png", "push_back", "Y", "popup", "Y",
                "short_cut", "http://m.web-shop.example/event/7"));

        Notification n = posted(1);
        assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // With an image_url the message lands in the summary text beside EXTRA_PICTURE, the
        // big-picture form; without one it lands in EXTRA_BIG_TEXT, as the tap test shows.
        assertEquals("Half price today", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        // This message raises badge_push from 0 to 1; the news message in receiveBranches leaves
        // it at 0.
        assertEquals(1, TestSupport.prefs().getInt("badge_push", 0));
        // The receipt is awaited because it is not made synchronously with receive(); it carries
        // app_op rvc, the message's msg_idx and the stored app_uid.
        TestSupport.idleUntil("receipt", () -> BackendServer.count("push_checker.php") == 1);
        Map<String, String> receipt = BackendServer.lastRequest("push_checker.php");
        assertEquals("rvc", receipt.get("app_op"));
        assertEquals("77", receipt.get("msg_idx"));
        assertEquals("uid-push", receipt.get("app_uid"));

        // popup "Y" starts ShowMSGActivity. Its right button starts MainActivity with short_cut as
        // openurl and msg_idx as pushCheckIdx, then finishes the pop-up.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowMSGActivity.class.getName(), popup.getComponent().getClassName());
        ShowMSGActivity msg = Robolectric.buildActivity(ShowMSGActivity.class, popup).setup().get();
        msg.dialog.findViewById(R.id.bt_right).performClick();
        Intent open = shadowOf(msg).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://m.web-shop.example/event/7", open.getStringExtra("openurl"));
        assertEquals("77", open.getStringExtra("pushCheckIdx"));
        assertTrue(msg.isFinishing());
    }

    @Test
    public void receiveBranches() {
        // push off: the message is dropped, no receipt is sent
        TestSupport.prefs().edit().putBoolean("pushEnable", false).commit();
        receive(push("msg_type", "push", "msg_idx", "1", "msg", "Hidden", "push_back", "Y"));
        // A second of simulated time gives any delayed posting or request a chance to appear, so
        // the zero counts below mean something.
        TestSupport.advance(1000);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, BackendServer.count("push_checker.php"));

        // colours set, no picture: the custom layout with the text colour over the panel colour
        TestSupport.prefs().edit().putBoolean("pushEnable", true).putBoolean("ps4", true)
                .putBoolean("ps_etiquette", false).commit();
        // A screen that is not interactive is part of what sends this message to PushPopupActivity
        // below, together with ps4.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // text_color is split at "|": the first part becomes the text colour and the second the
        // panel colour, each given full alpha (FFFFFF becomes 0xFFFFFFFF).
        receive(push("msg_type", "news", "msg_idx", "2", "title", "Notice", "msg", "Colours", "text_color", "FFFFFF|FF0000",
                "short_cut", "dalrofen://shopNews"));
        Notification n = posted(1);
        // With no image_url the notification uses the noti_style custom layout, not the
        // big-picture style.
        assertEquals(R.layout.noti_style, n.contentView.getLayoutId());
        // Inflating the RemoteViews is the only way to read the colours that were applied to its
        // views.
        android.view.View view = n.contentView.apply(app, null);
        android.widget.TextView title = view.findViewById(R.id.push_title);
        assertEquals("Notice", title.getText().toString());
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        assertEquals(0xFFFF0000, ((android.graphics.drawable.ColorDrawable) view.findViewById(R.id.push_pannel)
                .getBackground()).getColor());
        assertEquals(0, TestSupport.prefs().getInt("badge_push", 0));

        // pop-up setting on, screen off: PushPopupActivity, whose open button brings MainActivity
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PushPopupActivity.class.getName(), started.getComponent().getClassName());
        PushPopupActivity popup = Robolectric.buildActivity(PushPopupActivity.class, started).setup().get();
        assertEquals("Colours", ((android.widget.TextView) popup.findViewById(R.id.msg)).getText().toString());
        popup.findViewById(R.id.bt_right).performClick();
        Intent open = shadowOf(popup).getNextStartedActivity();
        assertEquals("dalrofen://shopNews", open.getStringExtra("openurl"));
        assertEquals("news", open.getStringExtra("openType"));
        assertTrue(popup.isFinishing());

        // a text colour alone, with no panel colour, is posted too
        notifications.cancelAll();
        receive(push("msg_type", "news", "msg_idx", "3", "msg", "One colour", "text_color", "FF0000"));
        view = posted(1).contentView.apply(app, null);
        // A single colour with no "|" is applied to the message text, and the notification is
        // still posted.
        assertEquals(0xFFFF0000, ((android.widget.TextView) view.findViewById(R.id.push_message)).getCurrentTextColor());
    }

    @Test
    public void openingPushNotificationShowsFeedAndCreditsPoints() {
        // MainActivity is already running, so the tap arrives below through newIntent, not as a
        // fresh launch.
        ActivityController<MainActivity> main = TestSupport.launch();
        receive(push("msg_type", "push", "msg_idx", "55", "msg", "New arrivals"));
        Notification n = posted(1);
        assertEquals("New arrivals", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The intent saved in contentIntent is what a tap on the notification would deliver.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        // Clears earlier starts, so the next activity read from main is the one the tap caused.
        shadowOf(app).clearNextStartedActivities();

        main.newIntent(tapped);

        Intent feed = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), feed.getComponent().getClassName());
        // A msg_type of push opens the push feed in WebviewActivity. The check for idx 55 then
        // credits 10 points, stored in apppoint and shown in a toast.
        assertEquals("https://api.appservice.example/API4.5/push_feed.php", feed.getStringExtra("url"));
        TestSupport.idleUntil("points", () -> TestSupport.prefs().getInt("apppoint", 0) == 10);
        assertEquals("55", BackendServer.lastRequest("push_checker.php").get("msg_idx"));
        assertEquals("10 points for reading the message", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openRouting() {
        // tapped while the app was closed: the coupon feed opens when the splash ends; a message
        // already credited (push_checker answers ok) leaves the points as they were
        BackendServer.config("push_point", "0");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("openurl", "dalrofen://shopCoupon")
                        .putExtra("openType", "coupon").putExtra("pushCheckIdx", "56")).setup();
        MainActivity activity = main.get();
        // Ten seconds of simulated time let the splash end; only then is the coupon feed started.
        TestSupport.advance(10000);
        assertEquals("https://api.appservice.example/API4.5/app_coupon.php",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        TestSupport.idleUntil("check", () -> BackendServer.count("push_checker.php") == 1);
        assertEquals("56", BackendServer.lastRequest("push_checker.php").get("msg_idx"));
        // The expire pref appearing marks the finished app_log call, so the points are read after
        // the last response that could change them.
        TestSupport.idleUntil("app_log", () -> TestSupport.prefs().contains("expire"));
        assertEquals(0, TestSupport.prefs().getInt("apppoint", 0));

        // a plain link loads in the main web view
        main.newIntent(new Intent(app, MainActivity.class).putExtra("openurl", "http://m.web-shop.example/event/9")
                .putExtra("openType", "event").putExtra("pushCheckIdx", ""));
        assertEquals("http://m.web-shop.example/event/9", shadowOf(activity.webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // another app's link: an address on the shop's site opens; another site's loads the main page
        // instead, and another site's cart opens nothing
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("playment://open?openurl=http://m.web-shop.example/event/8")));
        assertEquals("http://m.web-shop.example/event/8", shadowOf(activity.webView).getLastLoadedUrl());
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("playment://open?openurl=http://other.example/event/8")));
        // A link to another site loads AppUtils.getBaseUrl() instead of the given address.
        assertEquals(AppUtils.getBaseUrl(), shadowOf(activity.webView).getLastLoadedUrl());
        main.newIntent(new Intent(app, MainActivity.class).putExtra("openurl", "http://other.example/cart").putExtra("openType", "retarget"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the retarget cart opens in WebviewActivity
        main.newIntent(new Intent(app, MainActivity.class).putExtra("openurl", "https://api.appservice.example" + CART + "?rtn=1")
                .putExtra("openType", "retarget").putExtra("pushCheckIdx", ""));
        assertEquals("https://api.appservice.example" + CART + "?rtn=1",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // and so does the second reminder's, which NotiReceiver puts on its own API host
        main.newIntent(new Intent(app, MainActivity.class).putExtra("openurl", "https://api2.appbuilder.example" + CART + "?rtn=2")
                .putExtra("openType", "retarget").putExtra("pushCheckIdx", ""));
        assertEquals("https://api2.appbuilder.example" + CART + "?rtn=2",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    /** The cart reminder as the page sets it: dalrofen://setAlarm?<url-encoded JSON>. */
    private static void setAlarm(MainActivity activity, String json) throws Exception {
        // Calls the WebViewClient the way a navigation in the page would, with the JSON
        // URL-encoded as UTF-8 after "setAlarm?".
        activity.webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView,
                "dalrofen://setAlarm?" + URLEncoder.encode(json, "utf-8"));
    }

    private static void leaveWithHome(ActivityController<MainActivity> main) {
        // userLeaving, pause, stop is the order Home produces; userLeaving is what separates it
        // from being covered by another activity.
        main.userLeaving().pause().stop();
    }

    @Test
    public void cartReminderScheduledOnHomeFiresReschedulesAndIsCancelledOnReturn() throws Exception {
        ActivityController<MainActivity> main = TestSupport.launch();
        // Quiet hours off, so the first reminder keeps the exact time that follows from "3:24".
        TestSupport.prefs().edit().putBoolean("ps_etiquette", false).commit();
        // "3:24" gives the first reminder 3 hours after leaving and the next one 24 hours after it
        // fires, as traced below.
        setAlarm(main.get(), "{\"title\":\"Items wait in your cart\",\"time\":\"3:24\",\"img\":\"\",\"text_color\":\"\"}");

        // Read before leaving; the checks allow 1000 ms around now + 3 * 3600000.
        long now = System.currentTimeMillis();
        leaveWithHome(main);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        List<ScheduledAlarm> scheduled = shadowAlarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The alarm is RTC, a wall-clock alarm that does not wake the device.
        assertEquals(AlarmManager.RTC, scheduled.get(0).getType());
        assertEquals(now + 3 * 3600000L, scheduled.get(0).getTriggerAtMs(), 1000);

        // fireAlarm sends the alarm's PendingIntent; the idle() after it runs the receiver.
        shadowAlarms.fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = posted(2);
        assertEquals("Items wait in your cart", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The first reminder opens the cart with rtn=1; openRouting shows the second using rtn=2
        // on another host.
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("openurl").endsWith(CART + "?rtn=1"));
        TestSupport.idleUntil("retarget_push", () -> BackendServer.count("push_checker.php") == 1);
        // Each reminder reports op retarget_push with its sequence number, 1 for the first.
        assertEquals("retarget_push", BackendServer.lastRequest("push_checker.php").get("app_op"));
        assertEquals("1", BackendServer.lastRequest("push_checker.php").get("send_no"));
        // Firing replaces the alarm with one 24 hours later whose intent carries set_time_count 2.
        scheduled = shadowAlarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(System.currentTimeMillis() + 24 * 3600000L, scheduled.get(0).getTriggerAtMs(), 1000);
        assertEquals(2, shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra("set_time_count", 0));

        // Coming back to the app removes any pending reminder alarm.
        main.restart().resume();
        assertTrue(shadowAlarms.getScheduledAlarms().isEmpty());
    }

    /** Leaves with Home at a time zone where now + 3 h is the given local hour; the alarm's local time. */
    private long reminderAt(ActivityController<MainActivity> main, int localHour) {
        // UTC hour of the moment 3 hours from now, when the reminder falls due. Example: with that
        // moment at 13:40 UTC and localHour 2, the offset is (2 - 13 + 24) % 24 = 13, so in
        // GMT+13:00 it is 02:40.
        int utcHour = (int) ((System.currentTimeMillis() + 3 * 3600000L) / 3600000L % 24);
        TimeZone zone = TimeZone.getTimeZone(String.format("GMT+%02d:00", (localHour - utcHour + 24) % 24));
        TimeZone saved = TimeZone.getDefault();
        // The default zone is changed only while leaving, so scheduling computes local time in
        // that zone. finally restores it even if leaving throws.
        TimeZone.setDefault(zone);
        try {
            leaveWithHome(main);
        } finally {
            TimeZone.setDefault(saved);
        }
        // The trigger time is read in the same zone and returned as HHMM, for example 08:10 as
        // 810.
        Calendar c = Calendar.getInstance(zone);
        c.setTimeInMillis(shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs());
        // Returning cancels the alarm, so the next call's get(0) reads its own alarm.
        main.restart().resume();
        return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
    }

    @Test
    public void cartReminderRules() throws Exception {
        ActivityController<MainActivity> main = TestSupport.launch();
        setAlarm(main.get(), "{\"title\":\"Cart\",\"time\":\"3:24\",\"img\":\"\",\"text_color\":\"\"}");

        // retarget switched off in the push settings: nothing is scheduled
        TestSupport.prefs().edit().putBoolean("ps_retarget", false).commit();
        leaveWithHome(main);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        main.restart().resume();

        // quiet hours: a reminder due in the night comes at 08:10, one due late in the evening at 20:50
        TestSupport.prefs().edit().putBoolean("ps_retarget", true).commit();
        // Due at 02:xx, the reminder moves to 08:10; due at 22:xx, it comes at 20:50.
        assertEquals(810, reminderAt(main, 2));
        assertEquals(2050, reminderAt(main, 22));
        // At 15:xx the hour is kept. The minutes follow the current clock, since the zone offset
        // is whole hours, so they are dropped before comparing.
        assertEquals(1500, reminderAt(main, 15) / 100 * 100);
    }
}
