/*
 * Value holder for a zoomable image view's state, keeping its zoom, horizontal and vertical
 * translation and scale type together with the view they belong to.
 */
package com.dalrofen.playment;

import android.widget.ImageView;

// 이미지 뷰 상태 저장 클래스
class ImageState {
    final TouchImageView view;
    public float zoom;
    public float translateX;
    public float translateY;
    public ImageView.ScaleType scaleType;

    public ImageState(TouchImageView view, float zoom, float translateX, float translateY, ImageView.ScaleType scaleType) {
        this.view = view;
        this.zoom = zoom;
        this.translateX = translateX;
        this.translateY = translateY;
        this.scaleType = scaleType;
    }
}
