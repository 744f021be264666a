/*
 * Feeds a ListView from a list of maps, one TextView row per map, showing that map's "list_Name"
 * value. Row height and side padding are fractions of the screen size passed to the constructor.
 */
package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The about screen's list: one row per map, showing its "list_Name" text. Rows are sized from the
 * screen size the screen passes, as that screen lays out its other controls.
 */
public class MapListAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> items;
    private int screenWidth;
    private int screenHeight;

    public MapListAdapter(Context context, List<Map<String, Object>> items, int screenWidth, int screenHeight) {
        this.context = context;
        this.items = items;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        // The recycled row is reused only when it is a TextView; layout, gravity and padding are
        // reapplied every time.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Example: a screen 1920 pixels high and 1080 wide gives rows 134 pixels high (1920 × 0.07
        // = 134.4, truncated) with 54 pixels of padding on each side.
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.07)));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding((int) (screenWidth * 0.05), 0, (int) (screenWidth * 0.05), 0);
        Object name = items.get(position).get("list_Name");
        // A map without "list_Name" shows an empty row.
        textView.setText(name == null ? "" : name.toString());
        return textView;
    }
}
