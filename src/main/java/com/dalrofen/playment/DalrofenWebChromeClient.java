/*
 * Chrome client shared by the main web view and the popup it opens, routing browser UI requests to
 * the owning DalrofenWebView. A window-open request builds a popup web view stacked above a bottom
 * close button, and a close request hands off to removePopups. Alerts and confirms become
 * CustomDialog instances stored in noticeDialog so the button listeners can dismiss them later.
 * Fullscreen video goes into a container on the window's decor view. File chooser requests park
 * their callback on the web view before asking for permissions or launching a picker.
 */
package com.dalrofen.playment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

class DalrofenWebChromeClient extends WebChromeClient {
    final DalrofenWebView webView;

    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * customView and customViewContainer are set in onShowCustomView and cleared in
     * onHideCustomView; a non-null customView means fullscreen is active.
     */
    private View customView;
    private FullscreenVideoContainer customViewContainer;

    DalrofenWebChromeClient(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        webView.removePopups();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

        // Only one popup is kept: an existing popup web view and its close button are removed from
        // the layout before replacements are built.
        if (webView.popupWindowShown) {
            webView.rootLayout.removeView(webView.popupWebView);
            webView.rootLayout.removeView(webView.closeButton);
        }

        // If the progress dialog is cancelled while the popup loads, this listener dismisses it.
        webView.progressDialog.setOnCancelListener(new DismissOnCancelListener(this));

        webView.closeButton = new Button(webView.activity);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeParams.setMargins(0, 0, 0, 0);
        closeParams.height = AppUtils.dpToPx(webView.activity.getApplicationContext(), 40.0F);
        webView.closeButton.setLayoutParams(closeParams);
        webView.closeButton.setPadding(0,10,0,10);
        webView.closeButton.setBackgroundResource(R.drawable.line_bg);
        webView.closeButton.setTextColor(AppUtils.getCompatColor(webView.activity, R.color.button_text_color));
        webView.closeButton.setText(webView.activity.getString(R.string.close_window));
        // The popup's ABOVE rule below refers to id 1000, so both values must stay the same or the
        // popup will cover the button.
        webView.closeButton.setId(1000);

        webView.rootLayout.addView(webView.closeButton);
        webView.closeButton.setOnClickListener(new CloseWindowClickListener(this));

        webView.popupWebView = new WebView(webView.activity);
        RelativeLayout.LayoutParams popupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupParams.addRule(RelativeLayout.ABOVE, 1000);
        webView.popupWebView.setLayoutParams(popupParams);
        webView.rootLayout.addView(webView.popupWebView);

        webView.popupWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.popupWebView.getSettings().setJavaScriptEnabled(true);
        webView.popupWebView.getSettings().setBuiltInZoomControls(true);
        webView.popupWebView.getSettings().setDisplayZoomControls(false);
        webView.popupWebView.getSettings().setSupportZoom(true);
        webView.popupWebView.getSettings().setUseWideViewPort(true);
        webView.popupWebView.getSettings().setLoadWithOverviewMode(true);
        webView.popupWebView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString());

        // Sharing this chrome client means alerts, nested window opens and close requests from the
        // popup come back through these same handlers.
        webView.popupWebView.setWebChromeClient(this);
        webView.popupWebView.setWebViewClient(new PopupWebViewClient(this, webView));

        // The new web view is handed to WebView through the message's transport, and sending the
        // message completes window creation. Returning true tells WebView the request was handled.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(webView.popupWebView);
        resultMsg.sendToTarget();

        // Set only after the popup is attached, so the next window-open request knows to remove it
        // first.
        webView.popupWindowShown = true;

        return true;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Grants geolocation to every origin without prompting; the false argument means the grant
        // is not remembered.
        callback.invoke(origin, true, false);
    }

    @Override
    public void onHideCustomView() {
        // Returns early when no fullscreen view is showing, so a repeated hide call does nothing.
        if (customView == null)
            return;
        FrameLayout decorView = (FrameLayout) webView.activity.getWindow().getDecorView();
        decorView.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        // Tells WebView the fullscreen view is gone; the orientation is then forced back to
        // portrait.
        customViewCallback.onCustomViewHidden();
        webView.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (message.startsWith("dalrofen://")) {
            webView.handleScheme(message);
            result.confirm();
        } else {
            // Any other message is shown with the app name as title and a single yes button. The
            // result stays pending until AlertConfirmListener confirms it.
            webView.noticeDialog = new CustomDialog(webView.activity, webView.activity.getString(R.string.app_name), message, "", Gravity.CENTER, webView.activity.getString(android.R.string.yes), new AlertConfirmListener(this, result));
            webView.noticeDialog.show();
        }

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // The result waits for one of the two buttons. Returning true stops WebView from showing
        // its own dialog.
        webView.noticeDialog = new CustomDialog(webView.activity, webView.activity.getString(R.string.app_name), message, Gravity.CENTER, webView.activity.getString(android.R.string.yes), webView.activity.getString(android.R.string.no), new ConfirmDialogOkListener(this, result), new ConfirmDialogCancelListener(this, result));
        webView.noticeDialog.show();

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only records the latest progress on the web view; badges are refreshed only while the
        // bottom menu is enabled.
        webView.progressTarget = newProgress;
        if (webView.bottomMenuEnabled) {
            webView.refreshBadges(false);
        }
    }

    @SuppressLint({"InlinedApi", "SourceLockedOrientationActivity"})
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second show request while one is active is refused at once by calling its own hidden
        // callback.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout decorView = (FrameLayout) webView.activity.getWindow().getDecorView();
        customViewContainer = new FullscreenVideoContainer(this, webView.activity);
        customViewContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
        decorView.addView(customViewContainer, ViewGroup.LayoutParams.MATCH_PARENT);
        customView = view;
        customViewCallback = callback;
        webView.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        // An earlier callback still waiting is completed with null before being replaced, so that
        // request ends instead of being dropped.
        if (webView.uploadMessageLollipop != null) {
            webView.uploadMessageLollipop.onReceiveValue(null);
            webView.uploadMessageLollipop = null;
        }

        webView.uploadMessageLollipop = filePathCallback;

        // From Marshmallow on, storage and camera are runtime permissions. If any is missing they
        // are requested with code 111 and no chooser opens here; otherwise the web view opens it
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            };
            if (!webView.checkPermissions(perms)) {
                ActivityCompat.requestPermissions(webView.activity, perms, 111);
            } else {
                webView.openFileChooser();
            }
        } else {
            webView.openFileChooser();
        }

        return true;
    }

    /**
     * Older-style upload hooks: each overload stores the callback in uploadMessage and launches an
     * any-type GET_CONTENT chooser with request code 1. acceptType and capture are ignored.
     */
    public void openFileChooser(ValueCallback callback) {
        webView.uploadMessage = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        webView.activity.startActivityForResult(Intent.createChooser(intent, webView.activity.getString(R.string.file_choose)), 1);
    }

    public void openFileChooser(ValueCallback callback, String acceptType) {
        webView.uploadMessage = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        webView.activity.startActivityForResult(Intent.createChooser(intent, webView.activity.getString(R.string.file_choose)), 1);
    }

    public void openFileChooser(ValueCallback callback, String acceptType, String capture) {
        webView.uploadMessage = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        webView.activity.startActivityForResult(Intent.createChooser(intent, webView.activity.getString(R.string.file_choose)), 1);
    }
}
