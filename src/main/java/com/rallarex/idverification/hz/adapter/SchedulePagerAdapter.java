package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.rallarex.idverification.hz.fragment.InvoiceListFragment;

/**
 * The five invoice progress pages of InvoiceScheduleActivity: page i is an InvoiceListFragment
 * with argument "object" = i (0 all, 1 issued, 2 failed, 3 cancelled, 4 red-flushed).
 */
public class SchedulePagerAdapter extends FragmentPages<InvoiceListFragment> {

    public SchedulePagerAdapter(FragmentManager fm, Context context) {
        super(fm, context, "schedule_all", "schedule_issued", "schedule_failed",
                "schedule_cancelled", "schedule_red");
    }

    @Override
    protected InvoiceListFragment newPage() {
        return new InvoiceListFragment();
    }
}
