/*
 * ViewPager adapter that builds one page per URL in TouchImageViewActivity.imageUrls, each
 * inflating a zoomable image view and fetching its bitmap through the shared Volley queue. On
 * success BitmapLoadListener shows the bitmap and hides the viewer's shared progress dialog; on
 * failure ImageErrorListener only hides that dialog.
 */
package com.dalrofen.playment;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class FullscreenPagerAdapter extends android.support.v4.view.PagerAdapter {


    @Override
    public int getCount() {
        // The count follows the static URL list, so a change to that list needs
        // notifyDataSetChanged before the pager sees it.
        return TouchImageViewActivity.imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the view from the ViewGroup
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout itself, so a page matches its key by
        // identity.
        return view == object;
    }

    public View createPage(ViewGroup container, int position) {
        View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.fullscreen_imageview, container, false);
        TouchImageView view = (TouchImageView) layout.findViewById(R.id.ori_image);
        // Maximum zoom ratio
        view.setMaxZoom(TouchImageViewActivity.maxZoom);
        // Add the newly created View to the ViewGroup
        ((ViewPager) container).addView(layout);

        BitmapLoadListener listener = new BitmapLoadListener(this, view);
        ImageErrorListener errorListener = new ImageErrorListener(this);
        // Max width and height of 0 make Volley decode at full size in ARGB_8888, four bytes per
        // pixel; for example a 1000 by 800 image takes 3,200,000 bytes.
        com.android.volley.toolbox.ImageRequest request = new com.android.volley.toolbox.ImageRequest(TouchImageViewActivity.imageUrls.get(position), listener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, errorListener);
        VolleySingleton.getInstance(container.getContext()).getRequestQueue().add(request);
        return layout;
    }
}
