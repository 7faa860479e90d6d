/*
 * Shared static helpers: unit and colour conversion, locale-based site selection, small string and
 * URL utilities, version and date arithmetic, AES text encryption, and building and posting push
 * notifications. Settings live in two separate stores. The named private preferences file holds
 * the login, push-option and badge keys, while readPreference and savePreference use the default
 * shared preferences, so a key written through one store is never seen by the other.
 * showNotification is the main path: it reads the push payload, applies the user's alert switches
 * and the quiet-hours check from isInTimeRange, posts the notification, bumps badge counts and may
 * open a popup activity.
 */
package com.dalrofen.playment;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.RemoteViews;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("NewApi")
public class AppUtils {

    /**
     * Initialisation vector used by both encryptAes and decryptAes. A ciphertext only decrypts
     * with the same bytes that were here when it was made, so changing this array or writing to it
     * at runtime breaks earlier output.
     */
    public static byte[] iv = new byte[16];

    /**
     * Display 설정에 따라 pixel 값을 계산한다.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    @SuppressWarnings("deprecation")
    public static int getCompatColor(Context context, int colorId) {
        // API 23 added the theme-aware getColor overload; older versions only have the
        // single-argument form.
        return Build.VERSION.SDK_INT >= 23 ? context.getResources().getColor(colorId, context.getTheme()) : context.getResources().getColor(colorId);
    }

    public static final Boolean EXPIRE_DEVICE_ID = false;
    public static final Boolean DEFAULT_BOTTOM_MENU_SHOW = true;
    public static final Boolean DEFAULT_BOTTOM_MENU_ANI = false;
    public static final Boolean PULL_DOWN_REFRESH = true;
    /**
     * Value getAutoLogin returns when the auto_login key has never been stored.
     */
    public static final Boolean DEFAULT_AUTO_LOGIN = true;
    public static final Boolean DEFAULT_ADD_SHORTCUT = false;

    public static Boolean getAutoLogin(final Context context) {
        // Reads the named private preferences file, not the default store used by readPreference,
        // so auto_login must be written to this same file.
        final SharedPreferences appPrefs = context.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
        Boolean autoLogin = DEFAULT_AUTO_LOGIN;

        // The contains check makes the false default below unreachable: an absent key gives
        // DEFAULT_AUTO_LOGIN, and a present key gives exactly what was stored.
        if (appPrefs.contains("auto_login")) {
            autoLogin = appPrefs.getBoolean("auto_login", false);
        }

        return autoLogin;
    }

    public static boolean isLoggedIn(Context context) {
        final SharedPreferences appPrefs = context.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
        // A stored empty string and a missing dalrofenID key both count as logged out.
        return !appPrefs.getString("dalrofenID", "").equals("");
    }

    /**
     * Picks the mobile site host by the device's default locale. Chinese mainland and Taiwan
     * locales share one host, and every other locale, Korean or not, gets the default host.
     */
    public static String getBaseUrl() {

        String base_url = "";
        // Japanese locales keep the empty value here, so the final check below gives them the
        // default host.
        if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE)) {
            base_url = "";
        }

        // Locale.equals compares language, country and variant exactly, so a Chinese locale with a
        // Hong Kong country matches none of these branches and falls to the default.
        if (Locale.getDefault().equals(Locale.CHINA) || Locale.getDefault().equals(Locale.CHINESE)) {
            base_url = "http://m.asia-shop.example";
        }

        if (Locale.getDefault().equals(Locale.TAIWAN) || Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) {
            base_url = "http://m.asia-shop.example";
        }

        if (Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN)) {
            base_url = "http://m.web-shop.example";
        }

        // Fallback for any locale not matched above, including the Japanese branch that leaves the
        // value empty.
        if (base_url.equals("")) {
            base_url = "http://m.web-shop.example";
        }

        return base_url;
    }

    public static String getSiteName() {
        // Returns only the host part of getBaseUrl's result, so it also changes with the device
        // locale.
        return Uri.parse(getBaseUrl()).getHost();
    }

    /**
     * Returns the moment duration seconds from now, formatted in GMT with English day and month
     * names, the style used for cookie expiry attributes. A negative duration gives a past time.
     */
    public static String getExpiresDate(int duration) {

        Date currentDate = new Date();

        // The 1000L literal makes the multiplication long. For 30 days, 2,592,000 seconds times
        // 1000 exceeds the int range and would wrap negative in int arithmetic.
        long milis = currentDate.getTime() + (duration * 1000L);
        currentDate.setTime(milis);

        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
        // Fixing the zone makes both the time and the zzz suffix GMT, whatever zone the device
        // uses.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        String date = sdf.format(currentDate);

        return date;
    }

    /**
     * Reads a string from the default shared preferences; a missing key gives an empty string.
     */
    public static String readPreference(Context context, String keyname) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String value = sharedpreferences.getString(keyname, "");

        // Any stored value containing the text expires is deleted from the store and reported as
        // empty, so such values never come back through this method. commit writes synchronously
        // before returning.
        if (value.contains("expires")) {
            final SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.remove(keyname);
            editor.commit();

            value = "";
        }

        return value;
    }

    /**
     * Returns the decoded value of the first matching query parameter, or null when the key is
     * absent; getQueryParameterOrEmpty gives an empty string instead.
     */
    public static String getQueryParameter(String url, String keyname) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter(keyname);
    }

    /**
     * Builds and posts a push notification from the payload extras in intent, using image as a big
     * picture when it is not null. The Volley image listeners call it on success and, with null,
     * on failure. Alerts come from the ps1 to ps4 switches (vibrate, sound, light, popup) in the
     * named preferences file, and quiet hours and the ringer mode can then turn them off.
     * Afterwards it updates the badge count for push messages and may start a popup activity.
     */
    public static void showNotification(Context context, Intent intent, Bitmap image) {
        Bundle data = intent.getExtras();

        final String title = data.getString("title");
        final String notice_title = data.getString("notice_title");
        final String msg = data.getString("msg");
        final String msg_type = data.getString("msg_type");
        final String popup = data.getString("popup");
        final String image_url = data.getString("image_url");
        String short_cut = data.getString("short_cut");
        final String text_color = data.getString("text_color");
        final String msg_idx = data.getString("msg_idx");

        // Retarget messages get the set_time_count extra (0 when absent) appended as an rtn query:
        // a count of 3 adds ?rtn=3 to the shortcut URL handed to the activities below.
        if (msg_type.equals("retarget") && !short_cut.equals("")) {
            int retarget_number = intent.getIntExtra("set_time_count", 0);
            short_cut += "?rtn=" + retarget_number;
        }

        String contentText = notice_title;
        String bigtext = msg;
        String[] color = null;

        final String final_title;
        if (title != null) {
            final_title = title;
        } else {
            final_title = context.getString(R.string.app_name);
        }

        // text_color holds a text colour and an optional panel colour as hex separated by a bar.
        // The bar must be quoted because split takes a regex, in which a bare bar means
        // alternation.
        if (!text_color.equals("")) {
            String delimiter = Pattern.quote("|");
            color = text_color.split(delimiter);
        }

        // With no picture but custom colours set, the collapsed text is msg; otherwise it is
        // notice_title, or msg when notice_title is missing or empty.
        if (notice_title != null && !notice_title.equals("")) {
            contentText = (image == null && !text_color.equals("")) ? msg : notice_title;
        } else {
            contentText = msg;
        }

        // 사용자 푸시 설정 처리
        // 푸시 방해 금지 설정 처리
        String etiquette_time = "21:00~08:00";
        Boolean isVibOn = false;
        Boolean isSndOn = false;
        Boolean isLedOn = false;
        Boolean isPopOn = false;
        final SharedPreferences appPrefs = context.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
        String delimiter;
        isVibOn = appPrefs.getBoolean("ps1", false);
        isSndOn = appPrefs.getBoolean("ps2", false);
        isLedOn = appPrefs.getBoolean("ps3", false);
        isPopOn = appPrefs.getBoolean("ps4", false);
        Boolean push_etiquette = appPrefs.getBoolean("ps_etiquette", true);
        // Quiet hours are fixed at 21:00 to 08:00 and are on unless ps_etiquette was stored as
        // false. Inside that window every alert, including the screen-off popup, is turned off,
        // but the notification itself is still posted.
        if (push_etiquette && !etiquette_time.equals("")) {
            delimiter = Pattern.quote("~");
            String[] times = etiquette_time.split(delimiter);
            if (AppUtils.isInTimeRange(times[0], times[1], "")) {
                isVibOn = false;
                isSndOn = false;
                isLedOn = false;
                isPopOn = false;
            }
        }

        // With vibration off, a phone in vibrate ringer mode also gets no sound, so the
        // notification stays silent rather than ringing.
        if (!isVibOn && isSndOn) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (AudioManager.RINGER_MODE_VIBRATE == audio.getRingerMode()) {
                isSndOn = false;
            }
        }

        Intent gpnintent = new Intent(context, MainActivity.class);
        gpnintent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        gpnintent.putExtra("openurl", short_cut);
        gpnintent.putExtra("openType", msg_type);
        gpnintent.putExtra("pushCheckIdx", msg_idx);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every
        // notification, so tapping an older notification opens the extras of the latest one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, gpnintent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(
                context);

        mBuilder.setPriority(Notification.PRIORITY_MAX);

        mBuilder.setSmallIcon(R.drawable.ic_launcher).setLargeIcon(bm).setTicker(final_title)
                .setContentTitle(final_title).setContentText(contentText)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        // Style choice: a loaded picture wins, then custom colours through the noti_style layout,
        // otherwise plain expandable text.
        if (image != null) {
            android.support.v4.app.NotificationCompat.BigPictureStyle bigPictureStyle = new android.support.v4.app.NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(final_title)
                    .setSummaryText(bigtext)
                    .bigPicture(image);
            mBuilder.setStyle(bigPictureStyle);
        } else {
            if (!text_color.equals("")) {
                RemoteViews mContentView = new RemoteViews(context.getPackageName(), R.layout.noti_style);

                mBuilder.setContent(mContentView);

                // The hex value is parsed without alpha and 0x1000000 is subtracted, which sets
                // the alpha byte to ff: ff0000 gives 16711680 - 16777216 = -65536, opaque red as
                // an ARGB int. Colours must be bare hex digits, because a leading # makes parseInt
                // throw. Without a second part, the panel is white.
                int textColor = Integer.parseInt(color[0], 16) - 16777216;
                int panelColor = color.length > 1 ? Integer.parseInt(color[1], 16) - 16777216 : Color.WHITE;

                mContentView.setTextColor(R.id.push_title, textColor);
                mContentView.setTextColor(R.id.push_message, textColor);
                mContentView.setInt(R.id.push_pannel, "setBackgroundColor", panelColor);

                mContentView.setTextViewText(R.id.push_title, final_title);
                mContentView.setTextViewText(R.id.push_message, msg + "\n\n");
            } else {
                android.support.v4.app.NotificationCompat.BigTextStyle bigTextStyle = new android.support.v4.app.NotificationCompat.BigTextStyle();
                bigTextStyle.setSummaryText(context.getString(R.string.app_name))
                        .setBigContentTitle(final_title)
                        .bigText(bigtext);
                mBuilder.setStyle(bigTextStyle);
            }
        }

        // Alert flags are ORed into the built notification, so each one is present only when its
        // switch survived the quiet-hours and ringer checks above.
        Notification noti = mBuilder.build();
        if (isVibOn) {
            noti.defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (isSndOn) {
            noti.defaults |= Notification.DEFAULT_SOUND;
        }

        if (isLedOn) {
            noti.defaults |= Notification.DEFAULT_LIGHTS;
            noti.ledARGB = Color.GREEN;
            noti.ledOnMS = 500;    //Set led blink
            noti.ledOffMS = 500;   //Set led blink
            noti.flags |= Notification.FLAG_SHOW_LIGHTS;
        }

        // Retarget messages post under id 2 and all others under id 1. A new message replaces the
        // earlier one of its kind, so at most two of these notifications show at a time.
        final int noti_id = msg_type.equals("retarget") ? 2 : 1;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(noti_id, noti);

        // 배지 카운트 설정
        if (msg_type.equals("push")) {
            // Only push messages bump a badge. The launcher badge shows the sum of the push, news
            // and coupon counters: stored counts of 2, 1 and 0 become 3 + 1 + 0 = 4 after this
            // message.
            int badge_push = appPrefs.getInt("badge_push", 0);
            int badge_news = appPrefs.getInt("badge_news", 0);
            int badge_coupon = appPrefs.getInt("badge_coupon", 0);

            badge_push++;
            final SharedPreferences.Editor editor = appPrefs.edit();
            editor.putInt("badge_push", badge_push);
            editor.commit();

            int Badge_Count = badge_push + badge_news + badge_coupon;
            // 삼성
            String packageName = context.getPackageName();
            // Launcher badge update broadcast; the class name extra is built from the
            // application's package name plus .MainActivity.
            Intent intent_samsung = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent_samsung.putExtra("badge_count", Badge_Count);
            intent_samsung.putExtra("badge_count_package_name", packageName);
            intent_samsung.putExtra("badge_count_class_name", packageName + ".MainActivity");
            context.sendBroadcast(intent_samsung);
        }
        // 배지 카운트 설정

        //화면 off이면서, 푸시거부가 아니면 팝업 표시
        boolean isScreenOff;
        // isInteractive exists from API 20; older versions fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOff = !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
        } else {
            isScreenOff = !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        }
        // A payload popup of Y always opens the message screen, even during quiet hours or with
        // the screen on. Only otherwise does the ps4 switch open PushPopupActivity, and then only
        // while the screen is off.
        if (popup.equals("Y")) {
            Intent in = new Intent(context, ShowMSGActivity.class);
            // NEW_TASK is required when context is not an activity, such as a service; the popup
            // also stays out of the recent apps list.
            in.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            );
            in.setComponent(new ComponentName(context,
                    ShowMSGActivity.class));

            in.putExtra("msg", msg);
            in.putExtra("openurl", short_cut);
            in.putExtra("imgurl", image_url);
            in.putExtra("openType", msg_type);
            in.putExtra("pushCheckIdx", msg_idx);
            context.startActivity(in);
        } else if (isPopOn && isScreenOff) {
            Intent in = new Intent(context, PushPopupActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            in.putExtra("msg", msg);
            in.putExtra("openurl", short_cut);
            in.putExtra("openType", msg_type);
            in.putExtra("pushCheckIdx", msg_idx);
            context.startActivity(in);
        }
    }

    /**
     * Writes a string to the default shared preferences, the store readPreference reads. A null
     * value is ignored, leaving any old value in place.
     */
    public static void savePreference(Context context, String keyname, String value) {

        if (value == null) {
            return;
        }

        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (sharedpreferences != null) {
            final SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(keyname, value);
            editor.commit();
        }
    }

    /**
     * Returns true for a dark colour ("default" and unreadable values count as white); callers
     * give dark icons and text only when it returns false.
     */
    public static boolean isDarkColor(String color) {
        // For a value holding two colours separated by a bar, only the first is rated.
        if (color.contains("|")) {
            color = color.split(Pattern.quote("|"))[0];
        }
        // check if correct hexadecimal color string
        Pattern pattern;
        pattern = Pattern.compile("#([0-9a-f]{3}|[0-9a-f]{6}|[0-9a-f]{8})", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(color);
        int colorInt;

        // The value must be # followed by 3, 6 or 8 hex digits in either case; anything else, and
        // the word default, is rated as white.
        if (color.equals("default") || !matcher.matches()) {
            colorInt = Color.parseColor("#ffffff");
        } else {
            colorInt = Color.parseColor(color);
        }

        //    red는 0.299를, green는 0.587를, blue는 0.114의 가중치를 가지고 있음을 알수 있습니다.
        double darkness = 1 - (0.299 * Color.red(colorInt) + 0.587 * Color.green(colorInt) + 0.114 * Color.blue(colorInt)) / 255;
        boolean isDark;
        // darkness is one minus the weighted brightness on a 0 to 1 scale, and alpha is ignored.
        // Only colours with weighted brightness above 204 count as light: #808080 gives 1 -
        // 128/255 ≈ 0.50, so it is dark.
        if (darkness < 0.2) {
            isDark = false;
        } else {
            isDark = true;
        }

        return isDark;
    }

    /**
     * Tells whether a clock time falls in the window from startTime (inclusive) to endTime
     * (exclusive); a start later than the end means the window crosses midnight. nowTimeRaw is the
     * time to test, or an empty string for the current device time. Both bounds must be H:mm or
     * HH:mm with hours up to 23, or the result is false; an unparsable nowTimeRaw also gives
     * false.
     */
    public static boolean isInTimeRange(String startTime, String endTime, String nowTimeRaw) {
        boolean isValid = false;
        DateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // The pattern accepts one- or two-digit hours and minutes, so 7:5 passes and parses as
        // 07:05.
        if (startTime.matches("^([0-9]|0[0-9]|1?[0-9]|2[0-3]):[0-5]?[0-9]$") && endTime.matches("^([0-9]|0[0-9]|1?[0-9]|2[0-3]):[0-5]?[0-9]$")) {
            Date start, end, now;
            try {
                start = sdf.parse(startTime);
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(start);

                String nowTime = "";
                if (nowTimeRaw.equals("")) {
                    long time = System.currentTimeMillis();
                    Date d1 = new Date(time);
                    nowTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(d1);
                } else {
                    nowTime = nowTimeRaw;
                }

                now = sdf.parse(nowTime);
                Calendar nowCalendar = Calendar.getInstance();
                nowCalendar.setTime(now);

                end = sdf.parse(endTime);
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(end);

                // All three times parse onto the same epoch day, and the shifts below move times
                // to the next day so an overnight window can be compared. Trace 21:00 to 08:00 at
                // 03:00: now is before end, so it moves a day; start is not before end and stays;
                // now is not before start and is after end, so end moves a day too; next-day 03:00
                // is before next-day 08:00, giving true. At 12:00 nothing moves and now is before
                // start, giving false.
                if (now.compareTo(end) < 0) {
                    nowCalendar.add(Calendar.DATE, 1);
                    now = nowCalendar.getTime();
                }

                // A same-day window is also moved. With 09:00 to 18:00 at 10:00, now and start
                // both move to the next day, end then moves too, and 10:00 lies inside. At 19:00,
                // now stays on the first day, before the moved start, and fails.
                if (start.compareTo(end) < 0) {
                    startCalendar.add(Calendar.DATE, 1);
                    start = startCalendar.getTime();
                }

                // A now equal to start passes this check and a now equal to end fails the next
                // one, which makes the start inclusive and the end exclusive.
                if (!now.before(start)) {
                    if (now.after(end)) {
                        endCalendar.add(Calendar.DATE, 1);
                        end = endCalendar.getTime();
                    }

                    if (now.before(end)) {
                        isValid = true;
                    }
                }

            } catch (ParseException e) {
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Today's date as yyyyMMdd in the device zone, the same pattern daysSince parses.
     */
    public static String getTodayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date today = new Date();
        return sdf.format(today);

    }

    /**
     * Returns the installed versionName, or 1.0 when the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        String version = "1.0";
        try {
            PackageInfo packagInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packagInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    /**
     * shorten the url and return domain
     */
    public static String getDomain(String full_url) {
        String domain = "vendor.example";
        try {

            URL url = new URL(full_url);
            domain = url.getHost();

        } catch (Exception e) {
        }

        // Keeps the last two labels of the host, or three when the second label is co, pe, or, ne
        // or re, and prefixes a dot: host m.example.com becomes .example.com. The pattern only
        // matches lowercase letters; when nothing matches, the host is kept as it is. A URL that
        // fails to parse leaves the fixed default host above.
        String pattern = "[a-z-0-9]+\\.([a-z]|(co|pe|or|ne|re)\\.([a-z])|([a-z]\\.kr))+$";
        Pattern p1 = Pattern.compile(pattern);
        Matcher m1 = p1.matcher(domain);
        if (m1.find()) {
            domain = "." + m1.group(0);
        }
        // Then removes the first .m. sequence still present, leaving a single dot in its place.
        domain = domain.replaceFirst("\\.m\\.", ".");

        return domain;
    }

    /**
     * Same lookup as getQueryParameter, but a missing key gives an empty string, so callers can
     * compare or concatenate without a null check.
     */
    public static String getQueryParameterOrEmpty(String url, String key) {
        String value = Uri.parse(url).getQueryParameter(key);
        return value == null ? "" : value;
    }

    /**
     * Compares dot-separated versions part by part as integers and returns true only when
     * store_version is strictly higher. 1.2.10 against 1.3 stops at 2 < 3 and returns true, while
     * 1.2 against 1.2.0 pads the missing part with 0 and returns false.
     */
    public static boolean isNewerThan(String current_version, String store_version) {
        String[] current_parts = current_version.split("\\.");
        String[] store_parts = store_version.split("\\.");
        for (int i = 0; i < Math.max(current_parts.length, store_parts.length); i++) {
            // Non-digits are stripped and a 0 is prefixed, so 2b reads as 2 and a part with no
            // digits reads as 0. A part whose digits exceed the int range makes parseInt throw.
            int current_part = i < current_parts.length ? Integer.parseInt("0" + current_parts[i].replaceAll("\\D", "")) : 0;
            int store_part = i < store_parts.length ? Integer.parseInt("0" + store_parts[i].replaceAll("\\D", "")) : 0;
            if (current_part != store_part) {
                return store_part > current_part;
            }
        }
        return false;
    }

    /**
     * Form-encodes str as UTF-8, so spaces become + and reserved characters become %XX escapes. It
     * returns null only if the UTF-8 charset is reported as unsupported.
     */
    public static String urlEncode(String str) {
        String encodedStr = null;

        try {
            encodedStr = URLEncoder.encode(str, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodedStr;
    }

    @SuppressLint("TrulyRandom")
    public static String encryptAes(String message)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        // Encrypts the UTF-8 bytes with AES in CBC mode with PKCS5 padding, using the fixed key
        // string below and the shared iv.
        final byte[] plaintext = message.getBytes("UTF-8");

        final IvParameterSpec ivSpec = new IvParameterSpec(iv);

        final SecretKeySpec sks = new SecretKeySpec("YOUR_32_BYTE_AES_KEY_PLACEHOLDER".getBytes("UTF-8"), "AES");

        Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, sks, ivSpec);

        // Base64.DEFAULT wraps long output across lines and adds a trailing newline; decryptAes
        // accepts that form.
        return Base64.encodeToString(encryptCipher.doFinal(plaintext), Base64.DEFAULT);
    }

    /**
     * Reverses encryptAes: it Base64-decodes, then decrypts with the same key string, iv and
     * transformation. Input not produced by encryptAes usually fails with BadPaddingException.
     */
    public static String decryptAes(String message)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        final byte[] ciphertext = Base64.decode(message, Base64.DEFAULT);

        final IvParameterSpec ivSpec = new IvParameterSpec(iv);

        final SecretKeySpec sks = new SecretKeySpec("YOUR_32_BYTE_AES_KEY_PLACEHOLDER".getBytes("UTF-8"), "AES");

        Cipher decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        decryptCipher.init(Cipher.DECRYPT_MODE, sks, ivSpec);

        return new String(decryptCipher.doFinal(ciphertext), "UTF-8");
    }

    /**
     * Counts whole days from local midnight of a yyyyMMdd date to now, truncating. When now is 3.5
     * days past that midnight it gives 3, and today gives 0. A future date gives 0 when less than
     * a day ahead and a negative count beyond that.
     */
    public static int daysSince(String dateString) {
        SimpleDateFormat sdfTime =
                new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        // An unreadable date counts from 1970, so it reads as long ago, as the caller treats an
        // empty one.
        Date dateFromServer = new Date(0);

        try {
            dateFromServer = sdfTime.parse(dateString);
        } catch (Exception err) {

        }

        long diffTime = System.currentTimeMillis() - dateFromServer.getTime();   //milliseconds

        int timeElapsed = (int) (diffTime / (1000 * 60 * 60 * 24));

        return timeElapsed;
    }
}
