/*
 * Page action click handler: reads the clicked view's tag as a String command and passes it to
 * handleTabAction with the stored position.
 */
package com.dalrofen.playment;

import android.view.View;

class PageActionClickListener implements View.OnClickListener {
    final DalrofenWebView webView;

    private final int position;

    PageActionClickListener(DalrofenWebView webView, int position) {
        this.webView = webView;
        this.position = position;
    }

    public void onClick(View v) {
        String command = (String) v.getTag();

        webView.handleTabAction(command, position);
    }
}
