/*
 * Shows the stored invoice titles in a RecyclerView and acts on them in place. Each row shows the
 * type, the title and whether it is the default. A tap on the row goes to the listener; edit opens
 * InvoiceInfoEditActivity through ARouter with the row's position and closes the current screen;
 * delete removes the title from the database and from the list. The adapter's context must be a
 * BaseActivity, because edit casts it.
 */
package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rallarex.idverification.hz.activity.BaseActivity;
import com.rallarex.idverification.hz.greendao.entity.Invoice;
import com.rallarex.idverification.hz.greendao.query.InvoiceDaoHelper;
import com.rallarex.idverification.hz.utils.ResourceHelper;

import java.util.List;

/**
 * Rows of the stored invoice titles: type, company and a check mark on the default title. A tap
 * is handed to the listener; a row's edit opens InvoiceInfoEditActivity on that row ("edit" and its
 * position), its delete removes the title from the table.
 */
public class InvoiceManageAdapter extends RecyclerView.Adapter<InvoiceManageAdapter.InvoiceViewHolder> {

    private Context context;
    private List<Invoice> invoices;
    private OnItemClickListener clickListener;

    public InvoiceManageAdapter(Context context, List<Invoice> invoices) {
        this.context = context;
        this.invoices = invoices;
    }

    /**
     * This does not notify the RecyclerView; the caller refreshes after swapping lists.
     */
    public void setInvoices(List<Invoice> invoices) {
        this.invoices = invoices;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceHelper.getInstance(context).getLayoutResId("item_invoice_manage"), parent, false);
        return new InvoiceViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final InvoiceViewHolder holder, int position) {
        Invoice invoice = invoices.get(position);
        holder.titleView.setText(invoice.getInvoiceType());
        holder.companyView.setText(invoice.getInvoiceTitle());
        // Set on every bind because holders are recycled. The box only shows the flag; nothing
        // here writes it back.
        holder.defaultBox.setChecked(invoice.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read when the row is tapped, so rows shifted by a delete
                    // report their new index.
                    clickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity activity = (BaseActivity) context;
                ARouter.getInstance().build("/hz/activity/InvoiceInfoEditActivity")
                        .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        .withString("sqlOperaFlag", "edit")
                        .withInt("position", holder.getLayoutPosition())
                        .navigation();
                // The current screen is finished after navigating, and the slide transition is set
                // after finish so that it applies to this exit.
                activity.finish();
                activity.overridePendingTransition(activity.getAnimResId("in_from_right"), activity.getAnimResId("out_to_left"));
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database id is read while the row is still in the list. getLayoutPosition
                // gives the same index on both lines, because the layout is not updated until the
                // next layout pass.
                InvoiceDaoHelper.deleteInvoice(invoices.get(holder.getLayoutPosition()).getId());
                invoices.remove(holder.getLayoutPosition());
                // A full refresh rebinds every row, so the rows after the deleted one pick up
                // their shifted positions.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return invoices == null ? 0 : invoices.size();
    }

    /**
     * Receives the tapped row's view and its position at tap time.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public static class InvoiceViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView companyView;
        private CheckBox defaultBox;
        private View editView;
        private View deleteView;

        public InvoiceViewHolder(View view, Context context) {
            super(view);
            ResourceHelper resHelper = ResourceHelper.getInstance(context);
            titleView = (TextView) view.findViewById(resHelper.getIdResId("tv_invoice_manage_title"));
            companyView = (TextView) view.findViewById(resHelper.getIdResId("tv_invoice_manage_company"));
            defaultBox = (CheckBox) view.findViewById(resHelper.getIdResId("cb_invoice_manage_default"));
            editView = view.findViewById(resHelper.getIdResId("tv_invoice_manage_edit"));
            deleteView = view.findViewById(resHelper.getIdResId("tv_invoice_manage_delete"));
        }
    }
}
