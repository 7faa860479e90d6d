/*
 * Shows a push message as a popup that can appear over the lock screen and turn the screen on. The
 * intent extras msg, openurl, openType and pushCheckIdx fill the text and the open button's
 * listener. Back, the close button's listener and any pause after the first can all end in
 * dismissPopup, which finishes with a fade-out.
 */
package com.dalrofen.playment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class PushPopupActivity extends Activity {

    /**
     * Starts false. The first onPause after creation only sets it to true, so that pause leaves
     * the popup open; any later pause closes it.
     */
    private boolean closeOnPause = false;

    final void dismissPopup() {
        // Cleared before finish, so the pause that finishing causes does not run dismissPopup a
        // second time.
        closeOnPause = false;
        this.finish();
        overridePendingTransition(R.anim.noani, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        dismissPopup();
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window show over the keyguard and turn the screen on, so the popup is visible
        // without unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // 애니메이션 정의
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);

        setContentView(R.layout.activity_pushpopup);

        final Intent intent = getIntent();
        String msg = intent.getStringExtra("msg");
        String openUrl = intent.getStringExtra("openurl");
        String openType = intent.getStringExtra("openType");
        String pushCheckIndex = intent.getStringExtra("pushCheckIdx");

        TextView popupMSG = (TextView) findViewById(R.id.msg);
        popupMSG.setText(msg);

        Button openBtn = (Button) findViewById(R.id.bt_right);
        Button noBtn = (Button) findViewById(R.id.bt_left);

        // Attach listeners
        openBtn.setOnClickListener(new PushPopupOpenListener(this, openUrl, openType, pushCheckIndex));
        noBtn.setOnClickListener(new PushPopupCloseListener(this));

    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (closeOnPause) {
        	dismissPopup();
        } else {
        	closeOnPause = true;
        }
    }

}
