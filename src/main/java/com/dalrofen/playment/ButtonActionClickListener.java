/*
 * Click handler that opens the stored text as a URL, passing an empty second argument. It then
 * removes the given layout from the web view's root layout.
 */
package com.dalrofen.playment;

import android.view.View;
import android.widget.RelativeLayout;

class ButtonActionClickListener implements View.OnClickListener {
    final DalrofenWebView webView;

    private final String text;
    private final RelativeLayout layout;

    ButtonActionClickListener(DalrofenWebView webView, String text, RelativeLayout layout) {
        this.webView = webView;
        this.text = text;
        this.layout = layout;
    }

    public void onClick(View view) {
        webView.openUrl(text, "");
        webView.rootLayout.removeView(layout);
    }
}
