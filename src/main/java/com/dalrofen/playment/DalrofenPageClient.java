package com.dalrofen.playment;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

/**
 * Page client whose state lives in webView2. When runJsOnFinish is true, every finished page runs
 * webView2.scriptCode.
 */
class DalrofenPageClient extends DalrofenWebViewClient {

    final DalrofenWebView webView2;
    private final Boolean runJsOnFinish;

    DalrofenPageClient(DalrofenWebView webView, DalrofenWebView webView2, Boolean runJsOnFinish) {
        super(webView);

        this.webView2 = webView2;
        this.runJsOnFinish = runJsOnFinish;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Cookies are persisted to storage after every page load.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }

        // After a home load, history is cleared so back cannot go past home. The flag is reset so
        // this happens once per home load.
        if (webView2.homeLoading) {
            webView2.selfView.clearHistory();

            if (webView2.bottomMenuEnabled) {
                webView2.updateNavButtons(true);
            }

            webView2.homeLoading = false;
        }

        // Mirrors onPageStarted. A swipe-refresh load ends the spinner and disables
        // pull-to-refresh. Other loads stop the progress bar, or dismiss progressDialog when there
        // is no bar.
        if (webView2.swipeRefreshing) {
            webView2.swipeRefreshing = false;
            webView2.refreshLayout.setRefreshing(false);
            webView2.refreshLayout.setEnabled(false);
            webView2.pullDownArmed = false;
        } else {
            if (webView2.progressBar != null) {
                webView2.stopProgress();
            } else {
                webView2.progressDialog.dismiss();
            }
        }

        if (webView2.bottomMenuEnabled && webView2.expandedY <= 0) {
            webView2.adjustWindowSize();
        }

        // An empty scriptCode runs nothing. Before API 19 the code runs as a javascript: URL.
        if (runJsOnFinish && !webView2.scriptCode.equals("")) {
            if (Build.VERSION.SDK_INT < 19) {
                webView2.selfView.loadUrl("javascript:" + webView2.scriptCode);
            } else {
                webView2.activity.runOnUiThread(new FinishScriptRunnable(this));
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Swipe-refresh loads show their own spinner, so progress is shown only for other loads.
        if (!webView2.swipeRefreshing) {
            if (webView2.progressBar != null) {
                webView2.startProgress();
            } else {
                webView2.progressDialog.show();
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        webView2.showMessage(description, true);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        webView2.pageScale = newScale;
    }
}
