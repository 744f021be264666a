package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.rallarex.idverification.hz.fragment.InvoiceEditFragment;
import com.rallarex.idverification.hz.utils.ResourceHelper;

/**
 * The two forms of a new invoice title in InvoiceInfoEditActivity: page 0 normal, page 1 special,
 * each an InvoiceEditFragment with argument "object" = page. A getter is null until its page is built.
 */
public class InvoiceTypePagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"pupiao", "zhuanpiao"};

    private Context context;
    private InvoiceEditFragment[] fragments = new InvoiceEditFragment[TITLES.length];

    public InvoiceTypePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        InvoiceEditFragment fragment = new InvoiceEditFragment();
        Bundle args = new Bundle();
        args.putInt("object", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        InvoiceEditFragment fragment = (InvoiceEditFragment) super.instantiateItem(container, position);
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

    public InvoiceEditFragment getFirstFragment() {
        return fragments[0];
    }

    public InvoiceEditFragment getSecondFragment() {
        return fragments[1];
    }
}
