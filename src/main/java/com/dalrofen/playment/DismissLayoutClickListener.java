/*
 * Click handler that removes the layout given at construction from the web view's root layout, so
 * that overlay disappears at once without any animation.
 */
package com.dalrofen.playment;

import android.view.View;
import android.widget.RelativeLayout;

class DismissLayoutClickListener implements View.OnClickListener {

    final DalrofenWebView webView;
    private final RelativeLayout layout;

    DismissLayoutClickListener(DalrofenWebView webView, RelativeLayout layout) {
        this.webView = webView;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        webView.rootLayout.removeView(layout);
    }
}
