package com.dalrofen.playment;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

/**
 * The superclass gets the first view. Page-finish handling uses the second one.
 */
class PageFinishedClient extends DalrofenWebViewClient {

    final DalrofenWebView activity;

    PageFinishedClient(DalrofenWebView context, DalrofenWebView baseContext) {
        super(context);
        activity = baseContext;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPageFinished(WebView view, String url) {
        // Cookies are persisted before the target loads, so the next request carries the session.
        super.onPageFinished(view, url);
        // 쿠키 동기화
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
        activity.pause();
        // 타겟 URL 로딩
        if (activity.targetUrl.equals("") || activity.targetUrl.equals("reload")) {
            activity.selfView.reload();
        } else {
            activity.selfView.loadUrl(activity.targetUrl);
        }
        // Cleared so each target is used only once.
        activity.targetUrl = "";
    }
}
