package com.dalrofen.playment.shadows;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's web view drops postUrl: this one keeps the last URL and body posted. */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {
    public static String postedUrl;
    public static String postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = new String(postData);
    }
}
