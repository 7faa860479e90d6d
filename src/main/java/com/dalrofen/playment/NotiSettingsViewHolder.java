/*
 * Caches the child views of one settings row so getView can rebind a recycled row without calling
 * findViewById again; section rows fill only name.
 */
package com.dalrofen.playment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class NotiSettingsViewHolder {
    public TextView name;
    public TextView subtitle;
    public ImageView icon;
    public Switch toggle;
    public LinearLayout subList;
}
