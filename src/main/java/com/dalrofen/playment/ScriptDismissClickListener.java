/*
 * Click handler that opens the URL given at construction through the web view's openUrl, with an
 * empty second argument, and then removes the given layout from the root layout.
 */
package com.dalrofen.playment;

import android.view.View;
import android.widget.RelativeLayout;

class ScriptDismissClickListener implements View.OnClickListener {

    final DalrofenWebView webView;
    private final String url;
    private final RelativeLayout layout;

    ScriptDismissClickListener(DalrofenWebView webView, String url, RelativeLayout layout) {
        this.webView = webView;
        this.url = url;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        webView.openUrl(url, "");
        webView.rootLayout.removeView(layout);
    }
}
