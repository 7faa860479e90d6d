package com.dalrofen.playment;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

/**
 * Client of the hidden web view: once a page has finished, webView loads the target.
 */
class PageFinishedClient extends DalrofenWebViewClient {

    PageFinishedClient(DalrofenWebView webView) {
        super(webView);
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
        webView.pause();
        // 타겟 URL 로딩
        if (webView.targetUrl.equals("") || webView.targetUrl.equals("reload")) {
            webView.reload();
        } else {
            webView.loadUrl(webView.targetUrl);
        }
        // Cleared so each target is used only once.
        webView.targetUrl = "";
    }
}
