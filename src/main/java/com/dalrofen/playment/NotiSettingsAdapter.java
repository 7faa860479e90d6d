/*
 * Backs the notification settings list, holding each row as a HashMap with keys such as type,
 * list, desc and on, and drawing it as either a section header or a toggle row. addItem appends
 * rows and records section positions, and getView inflates and binds rows and wires each Switch to
 * a NotiSwitchListener that calls applyToggle. applyToggle stores the new on value in the row and
 * then, depending on the row's type, saves it locally, calls MainActivity and closes the screen,
 * or hands it to NotiSettingsActivity.
 */
package com.dalrofen.playment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class NotiSettingsAdapter extends BaseAdapter {
    /**
     * Rows in display order; each is a HashMap read by getView, and every position argument
     * indexes into this list.
     */
    ArrayList items = new ArrayList();
    /**
     * Indices of rows whose type is "section", used by getItemViewType to pick the header layout.
     * Only addItem adds to it, so a row changed through setItem keeps the view type it had when it
     * was added.
     */
    private TreeSet sectionPositions = new TreeSet();
    private Context context;
    private LayoutInflater inflater;

    public NotiSettingsAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The string "1" or "0" mirrors isChecked and becomes the row's on value, which getView later
     * reads back to set the switch.
     */
    final void applyToggle(int position, String key, Boolean isChecked) {
        String onValue;
        if (isChecked) {
            onValue = "1";
        } else {
            onValue = "0";
        }

        // getItemMap returns the same map held in items, so put changes it in place; setItem is
        // still needed because it calls notifyDataSetChanged and the list rebinds with the new
        // state.
        HashMap item = getItemMap(position);
        item.put("on", onValue);
        setItem(item, position);

        // The master push switch saves pushEnable, then calls sendPushState and closeSettings
        // through the static appContext fields, which must hold a MainActivity and a
        // NotiSettingsActivity or the casts throw ClassCastException.
        if (key.equals("push")) {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE)
                    .edit();
            editor.putBoolean("pushEnable", isChecked);
            editor.commit();

            ((MainActivity) MainActivity.appContext).sendPushState();
            ((NotiSettingsActivity) NotiSettingsActivity.appContext).closeSettings();
        } else if (key.equals("ps1") || key.equals("ps2") || key.equals("ps3") || key.equals("ps4")) {
            // Keys ps1 to ps4 are only saved locally as booleans under their own names; every
            // other key goes to NotiSettingsActivity.updatePushSetting with "1" or "0".
            SharedPreferences.Editor editor = context
                    .getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE)
                    .edit();
            editor.putBoolean(key, isChecked);
            editor.commit();
        } else {
            ((NotiSettingsActivity) NotiSettingsActivity.appContext).updatePushSetting(key, onValue);
        }
    }

    public HashMap getItemMap(int position) {
        return (HashMap) items.get(position);
    }

    public void addItem(HashMap item) {
        items.add(item);
        // Each added item must carry a type string. A section row's index is the list size minus
        // one right after the add, e.g. the third row added is stored as 2.
        if (((String) item.get("type")).equals("section")) {
            sectionPositions.add(items.size() - 1);
        }
        notifyDataSetChanged();
    }

    public void setItem(HashMap item, int position) {
        items.set(position, item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemMap(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts: 0 for toggle rows and 1 for section headers, matching getItemViewType so
        // the ListView only recycles a view into a row of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionPositions.contains(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotiSettingsViewHolder holder = null;
        int type = getItemViewType(position);

        // A new view is inflated for its type and its child views cached in a holder set as the
        // tag; a recycled convertView already has a holder of the right type because the ListView
        // reuses views by view type.
        if (convertView == null) {
            holder = new NotiSettingsViewHolder();
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.notisettings_list_item, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.listicon);
                    holder.name = (TextView) convertView.findViewById(R.id.listname);
                    holder.subtitle = (TextView) convertView.findViewById(R.id.listsub);
                    holder.toggle = (Switch) convertView.findViewById(R.id.listswitch);
                    holder.subList = (LinearLayout) convertView.findViewById(R.id.sublist);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.settings_section, null);
                    holder.name = (TextView) convertView.findViewById(R.id.sectionname);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (NotiSettingsViewHolder) convertView.getTag();
        }

        // Both layouts fill holder.name, so every row's list text is bound here, parsed as HTML.
        holder.name.setText(Html.fromHtml((String) ((HashMap) items.get(position)).get("list")));

        if (type == 0) {
            // For toggle rows the type value doubles as the settings key passed to applyToggle,
            // and each toggle row must also have non-null desc and on entries.
            String key = (String) ((HashMap) items.get(position)).get("type");
            String desc = (String) ((HashMap) items.get(position)).get("desc");
            // Icon choice: push keeps push, ps1 to ps4 use circle, and any other key uses check;
            // e.g. ps2 looks up the drawable icon_settings_circle by name at runtime.
            String iconType = "push";

            if (key.equals("ps1") || key.equals("ps2") || key.equals("ps3") || key.equals("ps4")) {
                iconType = "circle";
            } else if (!key.equals("push")) {
                iconType = "check";
            }

            // getIdentifier returns 0 when no drawable with that name exists.
            int iconResource = context.getResources().getIdentifier(
                    "icon_settings_" + iconType, "drawable", context.getPackageName());
            holder.icon.setImageResource(iconResource);
            // Hidden first because a recycled view may still show the previous row's subtitle; it
            // is shown again only when desc is non-empty.
            holder.subList.setVisibility(View.GONE);

            if (!desc.equals("")) {
                holder.subList.setVisibility(View.VISIBLE);
                holder.subtitle.setText(Html.fromHtml((String) ((HashMap) items.get(position)).get("desc")));
            }

            // The listener is replaced before setChecked, so the programmatic check reaches this
            // row's listener, which ignores it because the state already equals the row's on
            // value.
            holder.toggle.setOnCheckedChangeListener(new NotiSwitchListener(this, position, key));
            holder.toggle.setChecked(((String) ((HashMap) items.get(position)).get("on")).equals("1"));
        }

        convertView.refreshDrawableState();
        return convertView;
    }
}
