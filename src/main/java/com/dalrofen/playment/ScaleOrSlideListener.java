/*
 * Copies every frame's animated value onto a single layout. With scaleMode it sets scaleX and
 * scaleY equally; without it, it sets translationY in pixels. The Float cast means only a
 * float-valued animator fits.
 */
package com.dalrofen.playment;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

class ScaleOrSlideListener implements ValueAnimator.AnimatorUpdateListener {

    final DalrofenWebView webView;
    private final boolean scaleMode;
    private final RelativeLayout layout;

    ScaleOrSlideListener(DalrofenWebView webView, boolean scaleMode, RelativeLayout layout) {
        this.webView = webView;
        this.scaleMode = scaleMode;
        this.layout = layout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();

        if (scaleMode) {
            layout.setScaleY(value);
            layout.setScaleX(value);
        } else {
            layout.setTranslationY(value);
        }
    }
}
