/*
 * Page change listener that updates the viewer's page counter text on each page selection.
 */
package com.dalrofen.playment;

// 페이지스크롤 count listener
class PageCounterListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

    final TouchImageViewActivity activity;

    PageCounterListener(TouchImageViewActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based, so the third of five images shows 3 / 5.
        activity.pageText.setText((position + 1) + " / " + TouchImageViewActivity.imageUrls.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
