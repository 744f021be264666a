package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.rallarex.idverification.hz.fragment.InvoiceEditFragment;

/**
 * The two forms of a new invoice title in InvoiceInfoEditActivity: page 0 normal, page 1 special,
 * each an InvoiceEditFragment with argument "object" = page. A getter is null until its page is built.
 */
public class InvoiceTypePagerAdapter extends FragmentPages<InvoiceEditFragment> {

    public InvoiceTypePagerAdapter(FragmentManager fm, Context context) {
        super(fm, context, "pupiao", "zhuanpiao");
    }

    @Override
    protected InvoiceEditFragment newPage() {
        return new InvoiceEditFragment();
    }

    public InvoiceEditFragment getFirstFragment() {
        return page(0);
    }

    public InvoiceEditFragment getSecondFragment() {
        return page(1);
    }
}
