package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rallarex.idverification.hz.fragment.InvoiceListFragment;
import com.rallarex.idverification.hz.utils.ResourceHelper;

/**
 * The five invoice progress pages of InvoiceScheduleActivity: page i is an InvoiceListFragment
 * with argument "object" = i (0 all, 1 issued, 2 failed, 3 cancelled, 4 red-flushed).
 */
public class SchedulePagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"schedule_all", "schedule_issued", "schedule_failed",
            "schedule_cancelled", "schedule_red"};

    private Context context;

    public SchedulePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        InvoiceListFragment fragment = new InvoiceListFragment();
        Bundle args = new Bundle();
        args.putInt("object", position);
        fragment.setArguments(args);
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
}
