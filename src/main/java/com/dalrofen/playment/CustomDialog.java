/*
 * Builds a full-screen translucent dialog with a title, a message, an optional network image and
 * one or two buttons. Each constructor only stores its arguments. onCreate then dims the window,
 * inflates custom_dialog, binds the views and fills them, so the views exist only after the dialog
 * is first shown. The positive listener drives the right button and the negative one drives the
 * left. With no negative listener, the left button and its divider are hidden. The back key is
 * kept away from the base dialog's key handling.
 */
package com.dalrofen.playment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class CustomDialog extends Dialog  {
    private Context context;
    private String title, message;
    private TextView titleView, messageView;
    private NetworkImageView imageView;
    private Button rightButton, leftButton;
    private String rightText, leftText, imageUrl;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private int gravity;

    /**
     * Two-button form without an image: imageUrl is set to the empty string so that setMessage
     * hides the image view.
     */
    public CustomDialog(Context context, String title, String message, int gravity, String positiveButtonText, String negativeButtonText, View.OnClickListener positiveListener, View.OnClickListener negativeListener ) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.title = title;
        this.message = message;
        this.imageUrl = "";
        this.gravity = gravity;
        this.rightText = positiveButtonText;
        this.leftText = negativeButtonText;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;

    }

    /**
     * One-button form: leftText and negativeListener stay null, which makes setButtonListeners
     * hide the left button and the divider.
     */
    public CustomDialog(Context context, String title, String message, String imageUrl, int gravity, String positiveButtonText, View.OnClickListener positiveListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.title = title;
        this.message = message;
        this.imageUrl = imageUrl;
        this.gravity = gravity;
        this.rightText = positiveButtonText;
        this.positiveListener = positiveListener;

    }

    /**
     * imageUrl must not be null, because setMessage calls equals on it; an empty string hides the
     * image.
     */
    public CustomDialog(Context context, String title, String message, String imageUrl, int gravity, String positiveButtonText, String negativeButtonText, View.OnClickListener positiveListener, View.OnClickListener negativeListener ) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.title = title;
        this.message = message;
        this.imageUrl = imageUrl;
        this.gravity = gravity;
        this.rightText = positiveButtonText;
        this.leftText = negativeButtonText;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // background dimming
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // The new LayoutParams replaces the window's attributes, dimming what lies behind the
        // dialog at an amount of 0.3 on the 0 to 1 scale.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.3f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.custom_dialog);

        // Views must be bound before the setters below, which all dereference them.
        bindViews();
        setTitle( title );
        setMessage( message );
        setButtonListeners( positiveListener, negativeListener );
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_content);
        imageView = (NetworkImageView) findViewById(R.id.tv_img);
        rightButton = (Button) findViewById(R.id.bt_right);
        leftButton = (Button) findViewById(R.id.bt_left);

    }

    private void setButtonListeners( View.OnClickListener positiveListener, View.OnClickListener negativeListener ) {
        // If positiveListener is null, neither branch runs and no button gets a listener.
        if( positiveListener != null && negativeListener != null ) {
            rightButton.setOnClickListener( positiveListener );
            leftButton.setOnClickListener( negativeListener );

        }
        else if( positiveListener != null ) {
            rightButton.setOnClickListener( positiveListener );
            leftButton.setVisibility( View.GONE );
            findViewById( R.id.bt_split ).setVisibility( View.GONE );
        }
    }

    private void setTitle(String title) {
        titleView.setText(title);
        // Button labels are applied here too; in the one-button form leftText is null, but the
        // left button is hidden afterwards.
        rightButton.setText(rightText);
        leftButton.setText(leftText);
    }

    private void setMessage(String message) {
        messageView.setText(message);
        // gravity comes straight from the caller, for example Gravity.CENTER from the SSL prompt
        // in DalrofenWebViewClient.
        messageView.setGravity( gravity );

        if( imageUrl.equals("") ) {
            imageView.setVisibility(View.GONE);
        }
        else {
            // Loading goes through the ImageLoader from VolleySingleton, using the context kept by
            // the constructor.
            imageView.setImageUrl(  imageUrl,  VolleySingleton.getInstance(context).getImageLoader() );
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Returning false without calling the base method leaves the back key unhandled here, so
        // the dialog's default back handling never starts.
        if( keyCode == KeyEvent.KEYCODE_BACK ) return false;

        return super.onKeyDown( keyCode, event );
    }
}
