/*
 * Serves DalrofenWebChromeClient as the layer for a page's full screen video; its own behaviour is
 * only painting black and swallowing touches.
 */
package com.dalrofen.playment;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Black full screen layer that holds the HTML5 video view while a page plays it full screen;
 * touches that reach it stop here so the page below does not get them.
 */
class FullscreenVideoContainer extends FrameLayout {

    final DalrofenWebChromeClient chromeClient;

    FullscreenVideoContainer(DalrofenWebChromeClient chromeClient, Context context) {
        super(context);
        this.chromeClient = chromeClient;
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches the container, including ones the video
        // view leaves unhandled.
        return true;
    }
}
