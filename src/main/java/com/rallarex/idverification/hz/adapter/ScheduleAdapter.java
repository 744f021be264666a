/*
 * Shows invoice applications from a list of InvoiceInfomations, one read-only row with nine text
 * fields for each. Rows have no click handling. The list handed to the constructor is the one
 * displayed, and there is no setter to replace it.
 */
package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallarex.idverification.hz.model.InvoiceInfomations;
import com.rallarex.idverification.hz.utils.ResourceHelper;

import java.util.List;

/**
 * Rows of the invoice progress list: invoice type, application date, company, duty number,
 * address, amount, delivery, contact and contact mobile.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {

    private Context context;
    /**
     * A null list gives no rows.
     */
    private List<InvoiceInfomations> invoices;

    public ScheduleAdapter(Context context, List<InvoiceInfomations> invoices) {
        this.context = context;
        this.invoices = invoices;
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceHelper.getInstance(context).getLayoutResId("item_schedule"), parent, false);
        return new ScheduleViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, int position) {
        // All nine fields are set on each bind, so a recycled holder never keeps text from an
        // earlier application.
        InvoiceInfomations invoice = invoices.get(position);
        holder.applyTypeView.setText(invoice.getApplyType());
        holder.createDateView.setText(invoice.getCreateDate());
        holder.companyView.setText(invoice.getCompany());
        holder.dutyNoView.setText(invoice.getDutyNo());
        holder.addressView.setText(invoice.getAddress());
        // String.valueOf turns the amount into text, so a numeric amount is never passed to the
        // setText overload that treats an int as a string resource id.
        holder.amountView.setText(String.valueOf(invoice.getAmount()));
        holder.kuaidiView.setText(invoice.getKuaidi());
        holder.contactView.setText(invoice.getContact());
        holder.mobileView.setText(invoice.getMobile());
    }

    @Override
    public int getItemCount() {
        return invoices == null ? 0 : invoices.size();
    }

    public static class ScheduleViewHolder extends RecyclerView.ViewHolder {
        private TextView applyTypeView;
        private TextView createDateView;
        private TextView companyView;
        private TextView dutyNoView;
        private TextView addressView;
        private TextView amountView;
        private TextView kuaidiView;
        private TextView contactView;
        private TextView mobileView;

        /**
         * Each field is found once by its id name through ResourceHelper; the item_schedule layout
         * must define all nine ids.
         */
        public ScheduleViewHolder(View view, Context context) {
            super(view);
            ResourceHelper resHelper = ResourceHelper.getInstance(context);
            applyTypeView = (TextView) view.findViewById(resHelper.getIdResId("tv_schedule_apply_type"));
            createDateView = (TextView) view.findViewById(resHelper.getIdResId("tv_schedule_create_date"));
            companyView = (TextView) view.findViewById(resHelper.getIdResId("tv_schedule_company"));
            dutyNoView = (TextView) view.findViewById(resHelper.getIdResId("tv_schedule_duty_no"));
            addressView = (TextView) view.findViewById(resHelper.getIdResId("tv_schedule_address"));
            amountView = (TextView) view.findViewById(resHelper.getIdResId("tv_schedule_amount"));
            kuaidiView = (TextView) view.findViewById(resHelper.getIdResId("tv_schedule_kuaidi"));
            contactView = (TextView) view.findViewById(resHelper.getIdResId("tv_schedule_contact"));
            mobileView = (TextView) view.findViewById(resHelper.getIdResId("tv_schedule_mobile"));
        }
    }
}
