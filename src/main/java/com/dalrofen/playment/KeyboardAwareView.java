/*
 * View that infers from its own size changes whether the soft keyboard is showing. On each resize
 * it compares the display height with the window's visible top and the view's new height. It calls
 * the registered shown or hidden listener only when that inferred state flips.
 */
package com.dalrofen.playment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class KeyboardAwareView extends View {

    /**
     * Holds the last reported state, so each listener fires once per change rather than on every
     * resize.
     */
    private boolean keyboardShown;
    private OnKeyboardHiddenListener hiddenListener;
    private OnKeyboardShownListener shownListener;

    public KeyboardAwareView(Context context) {
        this(context, null);
    }

    public KeyboardAwareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void notifyKeyboardHidden() {
        if (hiddenListener != null) {
            hiddenListener.onKeyboardHidden();
        }
    }

    public void notifyKeyboardShown() {
        if (shownListener != null) {
            shownListener.onKeyboardShown();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // The context must be an Activity, or this cast throws.
        final Activity activity = (Activity) getContext();
        Rect r = new Rect();

        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int visibleTop = r.top;
        // Space not taken by the top inset or by this view counts as keyboard. A 1920 px display
        // with visible top 72 and h 1100 gives 748, which counts as shown; h 1848 gives 0, which
        // counts as hidden.
        int heightDifference = activity.getResources().getDisplayMetrics().heightPixels - visibleTop - h;

        // A difference of exactly 100 leaves the state unchanged.
        if(heightDifference > 100 && !keyboardShown){
            keyboardShown = true;
            notifyKeyboardShown();
        }
        else if (heightDifference < 100 && keyboardShown){
            keyboardShown = false;
            notifyKeyboardHidden();
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnHiddenKeyboard(OnKeyboardHiddenListener hiddenListener) {
        this.hiddenListener = hiddenListener;
    }

    public void setOnShownKeyboard(OnKeyboardShownListener shownListener) {
        this.shownListener = shownListener;
    }
}
