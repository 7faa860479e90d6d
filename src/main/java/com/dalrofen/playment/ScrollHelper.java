/*
 * Wraps either Scroller or OverScroller behind one set of methods, chosen once from the platform
 * level. This lets FlingAnimation start, step, stop and read a fling without branching itself.
 */
package com.dalrofen.playment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

@TargetApi(9)
class ScrollHelper {
    /**
     * Fixed at construction. Every method branches on it, and only the matching scroller field is
     * ever assigned.
     */
    boolean useLegacyScroller;
    Scroller scroller;
    OverScroller overScroller;
    final TouchImageView view;

    public ScrollHelper(TouchImageView view, Context context) {
		this.view = view;

        // OverScroller exists only from API 9, so older platforms get Scroller.
        if (Build.VERSION.SDK_INT < 9) {
            useLegacyScroller = true;
            scroller = new Scroller(context);
        } else {
            useLegacyScroller = false;
            overScroller = new OverScroller(context);
        }
        
    }

    /**
     * Arguments pass unchanged to whichever scroller was chosen.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY)
    {
        if (useLegacyScroller)
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        else
            overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void forceFinished(boolean finished) {
        if (useLegacyScroller){
            scroller.forceFinished(finished);
        } else {
            overScroller.forceFinished(finished);
        }
    }

    public boolean isFinished(){
        if (useLegacyScroller) {
            return scroller.isFinished();
        }
        else {
            return overScroller.isFinished();
        }
    }
    
    /**
     * Steps the scroller to the current time and returns true while the fling is still moving.
     * FlingAnimation stops reposting itself once this returns false.
     */
    public boolean advance() {
        if (useLegacyScroller){
            return scroller.computeScrollOffset();
        } else {
            overScroller.computeScrollOffset();
            return overScroller.computeScrollOffset();
        }
    }
    
    public int getCurrentX() {
    	if (useLegacyScroller){
            return scroller.getCurrX();
        } else {
            return overScroller.getCurrX();
        }
    }
    
    public int getCurrentY() {
    	if (useLegacyScroller){
            return scroller.getCurrY();
        } else {
            return overScroller.getCurrY();
        }
    }
}
