/*
 * Drives the host web view's loading UI from page events. A page start shows a progress bar, or
 * the progress dialog when there is no bar. A page finish persists cookies, resets home-load and
 * pull-to-refresh state, hides the indicator and may inject script. A load error shows its
 * description as a message, and a scale change is recorded in webView.pageScale.
 */
package com.dalrofen.playment;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

/**
 * Page client of webView. When runJsOnFinish is true, every finished page runs webView.scriptCode.
 */
class DalrofenPageClient extends DalrofenWebViewClient {

    private final Boolean runJsOnFinish;

    DalrofenPageClient(DalrofenWebView webView, Boolean runJsOnFinish) {
        super(webView);

        this.runJsOnFinish = runJsOnFinish;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Cookies are persisted after every page: through CookieSyncManager before API 21, and
        // through CookieManager.flush from 21 on.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }

        // After a home load the back stack is cleared so back cannot return to earlier pages. The
        // flag is then reset, so this runs once per home load.
        if (webView.homeLoading) {
            webView.clearHistory();

            if (webView.bottomMenuEnabled) {
                webView.updateNavButtons(true);
            }

            webView.homeLoading = false;
        }

        // A pull-to-refresh load never showed the progress indicator (see onPageStarted), so only
        // the refresh spinner is stopped and the swipe gesture is disabled again.
        if (webView.swipeRefreshing) {
            webView.swipeRefreshing = false;
            webView.refreshLayout.setRefreshing(false);
            webView.refreshLayout.setEnabled(false);
            webView.pullDownArmed = false;
        } else {
            if (webView.progressBar != null) {
                webView.stopProgress();
            } else {
                webView.progressDialog.dismiss();
            }
        }

        if (webView.bottomMenuEnabled && webView.expandedY <= 0) {
            webView.adjustWindowSize();
        }

        if (runJsOnFinish && !webView.scriptCode.equals("")) {
            // evaluateJavascript does not exist before API 19, so older versions run the script
            // through a javascript: URL.
            if (Build.VERSION.SDK_INT < 19) {
                webView.loadUrl("javascript:" + webView.scriptCode);
            } else {
                webView.activity.runOnUiThread(new FinishScriptRunnable(this));
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (!webView.swipeRefreshing) {
            if (webView.progressBar != null) {
                webView.startProgress();
            } else {
                webView.progressDialog.show();
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        webView.showMessage(description, true);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        webView.pageScale = newScale;
    }
}
