/*
 * Lists labels and editable values side by side in a RecyclerView, with as many rows as the
 * shorter of the two lists. Each holder's text watcher writes edits back into the shared values
 * list at the holder's current row, so that list itself holds the result.
 */
package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarex.idverification.hz.utils.ResourceHelper;

import java.util.List;

/**
 * The result screen's field list: one row per field, its label and its value in an edit box. An edit
 * is written straight into the values list the adapter was given, so the screen reads it from there.
 */
public class InfoFieldAdapter extends RecyclerView.Adapter<InfoFieldAdapter.InfoFieldViewHolder> {
    private Context context;
    private List<String> values;
    private List<String> labels;

    public InfoFieldAdapter(Context context, List<String> values, List<String> labels) {
        this.context = context;
        this.values = values;
        this.labels = labels;
    }

    public List<String> getValues() {
        return values;
    }

    @Override
    public InfoFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(ResourceHelper.getInstance(context).getLayoutResId("item_info_field"), parent, false);
        return new InfoFieldViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(InfoFieldViewHolder holder, int position) {
        // The position must be set before setText. The watcher also fires on this setText, and
        // with the new position it only writes the same value back into the right slot; set
        // afterwards, it would copy this row's value into the slot of the row the holder showed
        // before.
        holder.position = position;
        holder.labelView.setText(labels.get(position));
        holder.valueView.setText(values.get(position));
    }

    @Override
    public int getItemCount() {
        // Without a recognition result only the verification label is listed and it has no value.
        return Math.min(values.size(), labels.size());
    }

    public class InfoFieldViewHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private EditText valueView;
        /**
         * The row this holder is bound to now, updated on each bind as holders are recycled.
         */
        private int position;

        public InfoFieldViewHolder(View view, Context context) {
            super(view);
            labelView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getIdResId("item_info_label"));
            valueView = (EditText) view.findViewById(ResourceHelper.getInstance(context).getIdResId("item_info_value"));
            valueView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Guards against a values list that has become shorter than the bound row;
                    // such an edit is dropped.
                    if (position < values.size()) {
                        values.set(position, s.toString());
                    }
                }
            });
        }
    }
}
