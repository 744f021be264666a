package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.rallarex.idverification.hz.fragment.MyOrderFragment;

/**
 * The three order pages of MyOrderActivity: 0 all, 1 invoiced, 2 unbilled. Page i is a
 * MyOrderFragment with argument "object" = i; a page's getter is null until the page is built.
 */
public class OrderPagerAdapter extends FragmentPages<MyOrderFragment> {

    public OrderPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context, "all_orders", "InvoicedFapiao", "unbilledFapiao");
    }

    @Override
    protected MyOrderFragment newPage() {
        return new MyOrderFragment();
    }

    public MyOrderFragment getAllOrderFragment() {
        return page(0);
    }

    public MyOrderFragment getInvoicedFragment() {
        return page(1);
    }

    public MyOrderFragment getUnbilledFragment() {
        return page(2);
    }
}
