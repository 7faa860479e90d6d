/*
 * Plain container of one settings row's child views; nothing here creates or checks them, so each
 * field is what the code building the row assigned, possibly null.
 */
package com.dalrofen.playment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Views of one settings row. Section rows set only title; the other fields stay null.
 */
public class SettingsViewHolder {
	public ImageView icon;
	public ImageView newBadge;
	public ImageView arrow;
	public ImageView subListArrow;
	public TextView title;
	public TextView subText;
	public TextView subListText;
	public Switch toggle;
	public LinearLayout subList;
	public LinearLayout subListMenu;
}
