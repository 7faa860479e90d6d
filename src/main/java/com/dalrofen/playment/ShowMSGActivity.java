/*
 * Shows a push message as a dialog over a dimmed, transparent window, with no layout of its own,
 * using CustomDialog with the intent's msg and imgurl extras. An empty openurl gives a
 * single-button dialog that only dismisses. Any other value gives check-now and check-later
 * buttons wired to OpenMainClickListener and CloseClickListener. The openurl, openType and
 * pushCheckIdx extras are kept in fields.
 */
package com.dalrofen.playment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Class used for displaying msg from Push.
 * <p/>
 * {@link android.app.Activity#onCreate(Bundle)} - Displays a dialog with a
 * custom message from the intent, with an open option when a link is given.
 *
 * @see {@link android.app.Activity}
 */
public class ShowMSGActivity extends Activity {

    CustomDialog dialog;
    String openUrl, openType, pushCheckIndex;

    /**
     * Both listeners are built as field initializers, when the activity object is constructed and
     * before onCreate fills in the fields.
     */
    private View.OnClickListener openListener = new OpenMainClickListener(this);

    // Actions from dismiss button listeners
    private View.OnClickListener dismissListener = new CloseClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title request must come before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The transparent background together with the dim flag leaves only the dialog visible
        // over a darkened screen.
        getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));

        final Intent intent = getIntent();
        String msg = intent.getStringExtra("msg");
        String imgurl = intent.getStringExtra("imgurl");

        openUrl = intent.getStringExtra("openurl");
        openType = intent.getStringExtra("openType");
        pushCheckIndex = intent.getStringExtra("pushCheckIdx");

        // The intent must carry openurl, since equals is called on it directly; an empty value
        // selects the single-button dialog.
        if (openUrl.equals("")) {
            dialog = new CustomDialog(this, getString(R.string.app_name),
                    msg, imgurl, Gravity.CENTER, getString(android.R.string.yes), dismissListener);

            dialog.show();
        } else {

            dialog = new CustomDialog(this, getString(R.string.app_name),
                    msg, imgurl, Gravity.CENTER, getString(R.string.check_now),
                    getString(R.string.check_later), openListener, dismissListener);

            dialog.show();
        }
    }
}
