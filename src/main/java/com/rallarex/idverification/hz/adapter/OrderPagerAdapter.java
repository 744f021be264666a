package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.rallarex.idverification.hz.fragment.MyOrderFragment;
import com.rallarex.idverification.hz.utils.ResourceHelper;

/**
 * The three order pages of MyOrderActivity: 0 all, 1 invoiced, 2 unbilled. Page i is a
 * MyOrderFragment with argument "object" = i; a page's getter is null until the page is built.
 */
public class OrderPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"all_orders", "InvoicedFapiao", "unbilledFapiao"};

    private Context context;
    private MyOrderFragment[] fragments = new MyOrderFragment[TITLES.length];

    public OrderPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        MyOrderFragment fragment = new MyOrderFragment();
        Bundle args = new Bundle();
        args.putInt("object", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MyOrderFragment fragment = (MyOrderFragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(ResourceHelper.getInstance(context).getStringResId(TITLES[position]));
    }

    public MyOrderFragment getAllOrderFragment() {
        return fragments[0];
    }

    public MyOrderFragment getInvoicedFragment() {
        return fragments[1];
    }

    public MyOrderFragment getUnbilledFragment() {
        return fragments[2];
    }
}
