/*
 * List adapter for the settings screen. Rows are HashMaps keyed by "type" and "list" (an HTML
 * title), plus "icon", "new", "subtxt" or "on" depending on the type. addItem records which
 * positions are "section" headers, and getView draws those with the section layout and every other
 * row with the item layout. The push and lock switches route changes through SwitchCheckedListener
 * to updatePushSetting and updateLockSetting. Those methods save the choice in the app's shared
 * preferences, write the row's "on" flag and redraw the list.
 */
package com.dalrofen.playment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class SettingsListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Row maps in display order. ItemClickListener and SwitchCheckedListener read them directly by
	 * position.
	 */
	ArrayList items = new ArrayList();
	/**
	 * Positions of section rows, filled only by addItem. setItem does not touch it, so a replaced
	 * row keeps the view type it had when added.
	 */
	private TreeSet sectionPositions = new TreeSet();
	private LayoutInflater inflater;
	/**
	 * -1 means no row is highlighted; SelectPositionRunnable resets it to -1.
	 */
	private int selectedPosition = -1;
	/**
	 * Empty means highlighting uses the light gray resource; otherwise it holds a color string for
	 * Color.parseColor.
	 */
	String highlightColor = "";

	public SettingsListAdapter(Context context) {
		this.context = context;

		inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Saves the push choice, flips the row's flag and redraws, then tells MainActivity to send the
	 * new state. MainActivity.appContext must hold a MainActivity, or the cast throws.
	 */
	void updatePushSetting(int currentIndex, Boolean isChecked) {
		SharedPreferences preferences = context.getSharedPreferences("co.kr.dalrofen.playment", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("pushEnable", isChecked);
		editor.commit();

		// The map is the same object held in items, so the put already changes the row; setItem
		// triggers the redraw.
		HashMap listItem = getItemMap(currentIndex);
		listItem.put("on", isChecked ? "1" : "0");
		setItem(listItem, currentIndex);

		((MainActivity) MainActivity.appContext).sendPushState();
	}

	/**
	 * Lock can only change state once a dalrofenID is stored.
	 */
	final void updateLockSetting(int currentIndex, Boolean isChecked) {
		SharedPreferences preferences = context.getSharedPreferences("co.kr.dalrofen.playment", context.MODE_PRIVATE);
		if (!preferences.getString("dalrofenID", "").equals("")) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("lockEnable", isChecked);
			editor.commit();

			HashMap listItem = getItemMap(currentIndex);
			listItem.put("on", isChecked ? "1" : "0");
			setItem(listItem, currentIndex);

			// Turning lock on starts LockScreenService and initialises BannerManager before the
			// toast. Turning it off stops the service.
			if (isChecked) {
				context.startService(new Intent(context, LockScreenService.class));

				BannerManager.init(context);

				Toast.makeText(context, context.getString(R.string.toast_msg_lock_enable), Toast.LENGTH_SHORT).show();
			}
			else {
				context.stopService(new Intent(context, LockScreenService.class));

				Toast.makeText(context, context.getString(R.string.toast_msg_lock_disable), Toast.LENGTH_SHORT).show();
			}
		}
		else {
			// Without a dalrofenID, turning lock on resets the row's flag in place and opens login.
			// Turning it off does nothing.
			if (isChecked) {
				HashMap listItem = getItemMap(currentIndex);
				listItem.put("on", "0");
				// The map is the same object held in items; setItem redraws the list so the switch
				// shows the row as off again.
				setItem(listItem, currentIndex);

				((SettingsActivity) SettingsActivity.context).openLogin();
			}
		}
	}

	/**
	 * Redraws the whole list, so both the previously selected row and the new one repaint their
	 * backgrounds.
	 */
	public void setSelectedPosition(int position){
		selectedPosition = position;

		notifyDataSetChanged();
	}

	public void setHighlightColor(String color) {
		highlightColor = color;
	}

	public void addItem(final HashMap item) {
		items.add(item);

		// The recorded index is the row's final position, which stays correct because rows are
		// only ever appended.
		if (((String) item.get("type")).equals("section")) {
			sectionPositions.add(items.size() - 1);
		}

		notifyDataSetChanged();
	}

	public void setItem(final HashMap item, int index) {
		items.set(index, item);

		notifyDataSetChanged();
	}

	public HashMap getItemMap(int position) {
		return (HashMap) items.get(position);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return getItemMap(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts: type 0 for normal rows and type 1 for section headers, matching
		// getItemViewType.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return sectionPositions.contains(position) ? 1 : 0;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		final SettingsViewHolder holder;
		final int type = getItemViewType(position);
		View v = convertView;

		// A new view is inflated with the layout for its type. A recycled view arrives with its
		// holder already in the tag, and the list passes back only views of the same type.
		if (v == null) {
			holder = new SettingsViewHolder();

			switch (type) {
				case 0:
					v = inflater.inflate(R.layout.settings_list_item, null);
					holder.icon = (ImageView) v.findViewById(R.id.listicon);
					holder.title = (TextView) v.findViewById(R.id.listname);
					holder.newBadge = (ImageView) v.findViewById(R.id.listnew);
					holder.subText = (TextView) v.findViewById(R.id.listsub);
					holder.subListText = (TextView) v.findViewById(R.id.sublistitem);
					holder.arrow = (ImageView) v.findViewById(R.id.listarrow);
					holder.subListArrow = (ImageView) v.findViewById(R.id.sublistarrow);
					holder.toggle = (Switch) v.findViewById(R.id.listswitch);
					holder.subList = (LinearLayout) v.findViewById(R.id.sublist);
					holder.subListMenu = (LinearLayout) v.findViewById(R.id.sublistmenu);

					break;
				case 1:
					v = inflater.inflate(R.layout.settings_section, null);
					holder.title = (TextView) v.findViewById(R.id.sectionname);

					break;
			}

			v.setTag(holder);
		}
		else {
			holder = (SettingsViewHolder) v.getTag();
		}

		// Both row kinds read "list" as HTML, so markup in the title renders as styling.
		holder.title.setText(Html.fromHtml((String) ((HashMap) items.get(position)).get("list")));

		if (type == 0) {
			String rowType = (String) ((HashMap) items.get(position)).get("type");
			// Icon drawables are named icon_settings_ plus the row type, so a "news" row uses
			// icon_settings_news. "link" rows name their icon in the "icon" key instead. A name
			// with no matching drawable resolves to id 0.
			String icon = rowType;
			if (rowType.equals("link"))
				icon = (String) ((HashMap) items.get(position)).get("icon");
			int iconId = context.getResources()
				.getIdentifier("icon_settings_" + icon, "drawable",
					context.getPackageName());
			holder.icon.setImageResource(iconId);

			// new icon
			holder.newBadge.setVisibility(View.GONE);
			// The badge is hidden first because recycled views keep their old state. Only news,
			// coupon and pms rows can show it, and only when "new" is "1".
			if (rowType.equals("news") || rowType.equals("coupon") || rowType.equals("pms")) {
				if (((String) ((HashMap) items.get(position)).get("new"))
					.equals("1")) {
					holder.newBadge.setVisibility(View.VISIBLE);
				}
				else {
					holder.newBadge.setVisibility(View.GONE);
				}
			}

			// subtext
			holder.subText.setVisibility(View.GONE);
			// Only version rows show the sub text, read as HTML from "subtxt".
			if (rowType.equals("version")) {
				holder.subText.setVisibility(View.VISIBLE);
				holder.subText.setText(Html
					.fromHtml((String) ((HashMap) items.get(position))
						.get("subtxt")));
			}

			// arrow
			if (rowType.equals("push") || rowType.equals("lock") || rowType.equals("version"))
				holder.arrow.setVisibility(View.GONE);
			else
				holder.arrow.setVisibility(View.VISIBLE);

			//switch
			holder.toggle.setVisibility(View.GONE);
			// The listener is set before setChecked, so applying the stored state also calls
			// SwitchCheckedListener. That call does nothing because the new state equals the row's
			// "on" flag.
			if (rowType.equals("push") || rowType.equals("lock")) {
				holder.toggle.setOnCheckedChangeListener(new SwitchCheckedListener(this, position, rowType));

				boolean isOn = ((String) ((HashMap) items.get(position)).get("on")).equals("1");
				holder.toggle.setChecked(isOn);
				holder.toggle.setVisibility(View.VISIBLE);
			}

			// sub list
			holder.subList.setVisibility(View.GONE);
			// The push row's sub-menu gets a click handler only while push is on. While push is
			// off, its arrow is hidden and its text turns dark gray.
			if (rowType.equals("push")) {
				holder.subList.setVisibility(View.VISIBLE);
				if (((String) ((HashMap) items.get(position)).get("on"))
					.equals("1")) {
					holder.subListArrow.setVisibility(View.VISIBLE);
					holder.subListText.setTextColor(context.getResources().getColor(
						R.color.text_default));
					// ItemClickListener parses this string tag back into the row position.
					holder.subListMenu.setTag("" + position);

					holder.subListMenu.setOnClickListener(new ItemClickListener(SettingsListAdapter.this));
				}
				else {
					holder.subListArrow.setVisibility(View.GONE);
					holder.subListText.setTextColor(context.getResources().getColor(
						R.color.text_darkgray));
				}
			}

			// position color
			if (rowType.equals("push") || rowType.equals("lock") || position != selectedPosition) {
				// Push and lock rows are never highlighted. Any other row is highlighted only when
				// it is at selectedPosition.
				holder.subListMenu.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
				v.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
			}
			else {
				v.setBackgroundColor(highlightColor.equals("") ? context.getResources().getColor(R.color.bg_lightgray) : Color.parseColor(highlightColor));
			}
		}

		v.refreshDrawableState();

		return v;
	}
}
