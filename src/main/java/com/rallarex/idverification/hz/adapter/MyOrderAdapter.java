/*
 * Binds order records to RecyclerView rows and reports taps and long presses with the row's
 * position at that moment. Select mode only controls whether each row's check box is visible; the
 * checked state always comes from the order's own selected flag. Changing select mode does not
 * refresh the rows, so the caller must notify the adapter before the change shows.
 */
package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallarex.idverification.hz.model.MyOrderParams;
import com.rallarex.idverification.hz.utils.ResourceHelper;

import java.util.List;

/**
 * Rows of the order list: date, payment, price, invoice state, description and order number. In
 * select mode each row shows a check mark for its order's selected flag.
 */
public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.OrderViewHolder> {

    private Context context;
    private List<MyOrderParams> orderList;
    /**
     * Read on each bind; it stays off until setSelectMode turns it on.
     */
    private boolean selectMode = false;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public MyOrderAdapter(Context context, List<MyOrderParams> orderList) {
        this.context = context;
        this.orderList = orderList;
    }

    /**
     * Returns the adapter's own list, so the caller can read or change the orders' selected flags
     * in place.
     */
    public List<MyOrderParams> getOrderList() {
        return orderList;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceHelper.getInstance(context).getLayoutResId("item_my_order"), parent, false);
        return new OrderViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, int position) {
        // Every field is set on each bind, because a recycled holder still shows the last order it
        // held.
        MyOrderParams order = orderList.get(position);
        ResourceHelper resHelper = ResourceHelper.getInstance(context);
        holder.timeView.setText(order.getOrderCreateTime());
        //支付方式：5 微信，2 支付宝
        if (order.getOrderPayType() == 5) {
            holder.payTypeView.setText(context.getString(resHelper.getStringResId("pay_wechat")));
        } else if (order.getOrderPayType() == 2) {
            holder.payTypeView.setText(context.getString(resHelper.getStringResId("pay_alipay")));
        } else {
            // Cleared for any other type because holders are recycled; otherwise a row could keep
            // the previous order's payment text.
            holder.payTypeView.setText("");
        }
        holder.priceView.setText(order.getOrderPrice());
        holder.stateView.setText(order.getOrderState());
        holder.descriptionView.setText(order.getOrderDescription());
        holder.orderIdView.setText(order.getOrderId());

        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // The checked state is set even while the box is hidden, so it is already correct when
        // select mode shows it after a rebind.
        holder.checkBox.setChecked(order.isSelected());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Uses the position at tap time, not the one from this bind.
                    clickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                }
                // Returning true consumes the long press, so it does not also fire the click
                // listener.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return orderList == null ? 0 : orderList.size();
    }

    /**
     * Implemented by the screen; the position indexes getOrderList().
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView payTypeView;
        private TextView priceView;
        private TextView stateView;
        private TextView descriptionView;
        private TextView orderIdView;
        private CheckBox checkBox;

        /**
         * Each child is found once, when the holder is made, by its id name through
         * ResourceHelper.
         */
        public OrderViewHolder(View view, Context context) {
            super(view);
            ResourceHelper resHelper = ResourceHelper.getInstance(context);
            timeView = (TextView) view.findViewById(resHelper.getIdResId("tv_order_time"));
            payTypeView = (TextView) view.findViewById(resHelper.getIdResId("tv_order_pay_type"));
            priceView = (TextView) view.findViewById(resHelper.getIdResId("tv_order_price"));
            stateView = (TextView) view.findViewById(resHelper.getIdResId("tv_order_state"));
            descriptionView = (TextView) view.findViewById(resHelper.getIdResId("tv_order_description"));
            orderIdView = (TextView) view.findViewById(resHelper.getIdResId("tv_order_id"));
            checkBox = (CheckBox) view.findViewById(resHelper.getIdResId("cb_order_selected"));
        }
    }
}
