/*
 * Popup web view client that shows the shared progress dialog for http(s) loads, then dismisses it
 * and persists cookies when the page finishes. Other schemes are not loaded in the popup; the
 * opener window is sent to that URL instead.
 */
package com.dalrofen.playment;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

class PopupWebViewClient extends DalrofenWebViewClient {
    final DalrofenWebChromeClient chromeClient;

    PopupWebViewClient(DalrofenWebChromeClient chromeClient, DalrofenWebView webView) {
        super(webView);
        this.chromeClient = chromeClient;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    static String escapeForJs(String value) {
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again; for example a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        chromeClient.webView.progressDialog.dismiss();

        // Persists cookies to storage: CookieSyncManager below API 21, CookieManager.flush from
        // then on.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (url.startsWith("http:") || url.startsWith("https:")) {
            chromeClient.webView.progressDialog.show();
        } else {
            // about:blank is left alone so it never redirects the opener.
            if (url.equals("about:blank"))
                return;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                chromeClient.webView.popupWebView.loadUrl("javascript:opener.location.href='" + escapeForJs(url) + "';");
            } else {
                chromeClient.webView.activity.runOnUiThread(new OpenerNavigateTask(this, url));
            }

            chromeClient.webView.popupWebView.stopLoading();
        }
    }
}
