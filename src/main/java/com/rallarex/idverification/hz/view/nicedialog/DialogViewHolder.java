/*
 * Wraps a dialog's inflated layout and finds its child views by id for setting text and click
 * listeners.
 */
package com.rallarex.idverification.hz.view.nicedialog;

import android.view.View;
import android.widget.TextView;

/**
 * Finds the views of a NiceDialog's layout by id.
 */
public class DialogViewHolder {
    private final View convertView;

    public DialogViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View getView(int viewId) {
        return convertView.findViewById(viewId);
    }

    /**
     * The id must name a TextView; another view type makes the cast throw, and an unknown id gives
     * null and a NullPointerException.
     */
    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
