/*
 * Volley error listener for fullscreen image pages that only hides the viewer's shared progress
 * dialog and leaves the page's image view unchanged.
 */
package com.dalrofen.playment;

// 이미지 로딩 에러 리스너
class ImageErrorListener implements com.android.volley.Response.ErrorListener {

    final FullscreenPagerAdapter adapter;

    ImageErrorListener(FullscreenPagerAdapter adapter) {
        this.adapter = adapter;

    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
        if(TouchImageViewActivity.progressDialog.isShowing())
            TouchImageViewActivity.progressDialog.dismiss();
    }
}
