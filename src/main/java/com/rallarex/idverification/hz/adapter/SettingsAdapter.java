/*
 * Binds a list of strings to rows inflated from the item_settings layout, and looks up layout,
 * view and string ids by name through ResourceHelper. A flag set at construction decides what a
 * tap does. In personal-centre mode the row's position indexes a fixed page table, and the hosting
 * activity navigates there and closes. Otherwise the position goes to an optional listener. That
 * listener is read only when a row is tapped, so it may be set or replaced at any time.
 */
package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallarex.idverification.hz.activity.BaseActivity;
import com.rallarex.idverification.hz.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One-column text menu. The one-argument form lists the personal centre's entries (my orders,
 * invoice titles, settings, about) and opens their screens itself; the other form shows the given
 * texts and hands each tap to the listener set with setClickListener.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {

    //个人中心菜单：文字资源名与对应页面
    private static final String[] PERSONAL_CENTER_ITEMS = {"my_order", "invoice_title_manage", "setting", "about"};
    /**
     * Parallel to PERSONAL_CENTER_ITEMS: the entry at index i is the page opened by the row
     * showing item i, so both arrays must keep the same order and length.
     */
    private static final String[] PERSONAL_CENTER_PAGES = {"/hz/activity/MyOrderActivity",
            "/hz/activity/InvoiceInfoManageActivity", "/hz/activity/SetActivity", "/hz/activity/InformationActivity"};

    /**
     * Must be a BaseActivity in personal-centre mode, because a tap casts it to one.
     */
    private Context context;
    private List<String> items;
    private boolean personalCenter;
    private OnItemClickListener clickListener;

    public SettingsAdapter(Context context) {
        // Starts from an empty, mutable list so the loop below can append the localized titles;
        // row 0 then shows the text of my_order and opens MyOrderActivity.
        this(context, new ArrayList<String>(), true);
        for (String name : PERSONAL_CENTER_ITEMS) {
            items.add(context.getString(ResourceHelper.getInstance(context).getStringResId(name)));
        }
    }

    public SettingsAdapter(Context context, List<String> items, boolean personalCenter) {
        this.context = context;
        this.items = items;
        this.personalCenter = personalCenter;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceHelper.getInstance(context).getLayoutResId("item_settings"), parent, false);
        return new SettingsViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final SettingsViewHolder holder, int position) {
        holder.titleView.setText(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than captured during binding, so the index follows the
                // row if items moved after it was bound.
                int position = holder.getLayoutPosition();
                if (personalCenter) {
                    // Throws ClassCastException if the adapter was built with a context that is
                    // not a BaseActivity.
                    BaseActivity activity = (BaseActivity) context;
                    activity.navigateTo(PERSONAL_CENTER_PAGES[position]);
                    // The menu screen closes after starting the page, and the transition is
                    // overridden right after finish so the new page slides in from the right and
                    // the old one out to the left.
                    activity.finish();
                    activity.overridePendingTransition(activity.getAnimResId("in_from_right"),
                            activity.getAnimResId("out_to_left"));
                } else if (clickListener != null) {
                    clickListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked to bind a row from it.
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class SettingsViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public SettingsViewHolder(View view, Context context) {
            super(view);
            titleView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getIdResId("tv_item_settings"));
        }
    }
}
