/*
 * Handles the swipe-to-refresh gesture on a DalrofenWebView. It stops a visible progress bar,
 * marks the refresh as running in both the layout and the swipeRefreshing flag, and reloads the
 * page.
 */
package com.dalrofen.playment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

class WebViewRefreshListener implements SwipeRefreshLayout.OnRefreshListener{
	final DalrofenWebView dalrofenWebView;
	
	WebViewRefreshListener(DalrofenWebView web){
    	dalrofenWebView = web;
	}
	
    @Override
    public void onRefresh() {
        
        if (dalrofenWebView.progressBar!=null && dalrofenWebView.progressBar.getVisibility() == View.VISIBLE) {
        	dalrofenWebView.stopProgress();
        }
        
    	dalrofenWebView.refreshLayout.setRefreshing(true);
        dalrofenWebView.swipeRefreshing = true;
        dalrofenWebView.reload();
    }
}
