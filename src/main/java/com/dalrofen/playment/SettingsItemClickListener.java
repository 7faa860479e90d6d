/*
 * Routes a tap on a settings row by its type string. news, pms and coupon open a webview with the
 * row's list text and a fixed feed URL; cscenter dials the row's call number; login, logout and
 * link call the matching SettingsActivity methods; and version checks for an update. Any other
 * type only marks the row selected.
 */
package com.dalrofen.playment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    final SettingsActivity activity;

    /**
     * @brief 생성자
     * @param activity SettingsActivity 인스턴스
     */
    SettingsItemClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // The position is marked selected before dispatch, so even rows of unknown type update the
        // adapter's selection.
        activity.adapter.setSelectedPosition(position);
        // Each row must carry a type string, or equals below throws on null.
        String type = (String) activity.adapter.getItemMap(position).get("type");

        if (type.equals("news")) {
            activity.openWebview(
                    (String) activity.adapter.getItemMap(position).get("list"),
                    "https://api2.service.example/API4.5/news_feed.php", true, true);
        } else if (type.equals("pms")) {
            activity.openWebview(
                    (String) activity.adapter.getItemMap(position).get("list"),
                    "https://api2.service.example/API4.5/push_feed.php", true, true);
        } else if (type.equals("coupon")) {
            activity.openWebview(
                    (String) activity.adapter.getItemMap(position).get("list"),
                    "https://api2.service.example/API4.5/app_coupon.php", true, true);
        } else if (type.equals("cscenter")) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + (String) activity.adapter.getItemMap(position).get("call")));
            activity.startActivity(intent);
        } else if (type.equals("login")) {
            activity.openLogin();
        } else if (type.equals("logout")) {
            activity.logout();
        } else if (type.equals("link")) {
            activity.openLink((String) activity.adapter.getItemMap(position).get("link"));
        } else if (type.equals("version")) {
            activity.checkUpdate();
        }
    }
}
