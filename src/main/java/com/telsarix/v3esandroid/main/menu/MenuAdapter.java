/*
 * Supplies the rows of the navigation drawer list. Each row shows the title and icon found at the
 * same index in two array resources, and is tagged with the MenuHandler.MenuType at that position.
 * Every invalidation reloads titles and icons from resources, so changed text or a new anti-theft
 * flag appears once the list redraws. Only the anti-theft row can show the extra indicator.
 */
package com.telsarix.v3esandroid.main.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsarix.v3esandroid.AppResources;

public class MenuAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] titles = null;
    /**
     * Must be recycled before it is replaced; loadResources does this on each reload, so only one
     * TypedArray is live at a time.
     */
    private TypedArray iconArray = null;

    /**
     * Affects only the indicator on the MENU_ANTI_THEFT row; every other row always hides it.
     */
    private boolean antiTheftEnabled = false;
    private Context context;

    public MenuAdapter(Context ctx) {
        this.context = ctx;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadResources();
    }

    private void loadResources() {
        titles = context.getResources().getStringArray(AppResources.ArrayRes.menu_titles);
        if (iconArray != null) {
            iconArray.recycle();
        }
        iconArray = context.getResources().obtainTypedArray(AppResources.ArrayRes.menu_icons);
    }

    /**
     * notifyDataSetInvalidated reloads titles again, together with icons, so this ends in a full
     * resource reload followed by a redraw.
     */
    public void reloadTitles() {
        titles = context.getResources().getStringArray(AppResources.ArrayRes.menu_titles);
        notifyDataSetInvalidated();
    }

    public void setAntiTheftEnabled(boolean isUsing) {
        this.antiTheftEnabled = isUsing;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // The row count follows the titles array, so menu_icons needs at least as many entries and
        // MenuType at least as many constants, or getView fails on the last rows.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, which is also the ordinal of that row's MenuType.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list hands one back; otherwise it inflates a new one
        // without attaching it, because the list attaches the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutIds.menu_list_item, parent, false);
        }

        if (convertView != null) {
            TextView text = convertView.findViewById(AppResources.ViewIds.menu_title);
            text.setText(titles[position]);

            ImageView icon = convertView.findViewById(AppResources.ViewIds.menu_icon);
            icon.setImageDrawable(iconArray.getDrawable(position));

            // Menu rows follow the order of the MenuType constants
            MenuHandler.MenuType menu = MenuHandler.MenuType.values()[position];
            // The tag lets code holding only the row view recover its MenuType; for example,
            // position 5 gives MENU_ANTI_THEFT.
            convertView.setTag(menu);

            switch (menu) {
                case MENU_ANTI_THEFT:
                    View switchView = convertView.findViewById(AppResources.ViewIds.menu_indicator);
                    switchView.setVisibility(antiTheftEnabled ? View.VISIBLE : View.GONE);
                    break;

                default:
                    // The indicator must be hidden explicitly, because a recycled view may come
                    // from the anti-theft row with the indicator still visible.
                    View view = convertView.findViewById(AppResources.ViewIds.menu_indicator);
                    view.setVisibility(View.GONE);
                    break;
            }
        }

        return convertView;
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Reloading before the super call means observers that redraw in response already see
        // fresh titles and icons.
        loadResources();
        super.notifyDataSetInvalidated();
    }

}
