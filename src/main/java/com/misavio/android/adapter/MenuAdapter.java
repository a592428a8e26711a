/*
 * Turns a list of MenuItem into TextViews, each a centred title with the item's icon drawn above
 * it. A position doubles as the item's id, and getItem returns the list entry itself.
 */
package com.misavio.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavio.android.model.MenuItem;

import java.util.List;

/** The account centre's menu grid: each entry its icon above its title. */
public class MenuAdapter extends BaseAdapter {
    private final List<MenuItem> items;
    private final Context context;

    public MenuAdapter(List<MenuItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; anything else is replaced by a new
        // one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        MenuItem item = items.get(position);
        view.setText(item.getTitle());
        view.setGravity(android.view.Gravity.CENTER);
        // Padding is in pixels: 8 on the left and right, 16 on the top and bottom.
        view.setPadding(8, 16, 8, 16);
        // An icon id of 0 means no drawable, so an item without setIconId shows only its title.
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconId(), 0, 0);
        return view;
    }
}
