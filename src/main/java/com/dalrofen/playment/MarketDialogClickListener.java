package com.dalrofen.playment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a market page and then closes updateDialog.
 */
class MarketDialogClickListener implements View.OnClickListener {

    final MainActivity activity;
    private final String packageId;

    MarketDialogClickListener(MainActivity context, String packageId) {
        this.activity = context;
        this.packageId = packageId;
    }

    @Override
    public void onClick(View v) {
        // "dalrofen" selects the in-app market web page. Any other value is treated as a Play Store
        // package id.
        if(packageId.equals("dalrofen")) {
            // 인앱스토어로 이동
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appmarket.example/market/?id=playment"));
            activity.startActivity(i);
        } else {
            // 플레이스토어로 이동
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
            activity.startActivity(i);
        }
        activity.updateDialog.dismiss();
    }
}
