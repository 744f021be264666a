/*
 * Backs a view pager with pages of one fragment class F, one page per title. getItem builds a
 * fresh page with its position as the "object" argument, and instantiateItem records whichever
 * fragment the pager ends up using, so page(i) returns the live page, or null before that page is
 * first instantiated. Titles are string resource names, resolved on each call to getPageTitle.
 */
package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.rallarex.idverification.hz.utils.ResourceHelper;

/**
 * Tab pages of one fragment class, titled by the named strings: page i is built with argument
 * "object" = i and kept once built (page(i) is null until then).
 */
public abstract class FragmentPages<F extends Fragment> extends FragmentPagerAdapter {

    private final Context context;
    private final String[] titles;
    private final Fragment[] pages;

    protected FragmentPages(FragmentManager fm, Context context, String... titles) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.pages = new Fragment[titles.length];
    }

    /** A new, empty page. */
    protected abstract F newPage();

    /**
     * The base adapter calls this only when the fragment manager holds no page for the position.
     * The result is not stored here; instantiateItem does that.
     */
    @Override
    public Fragment getItem(int position) {
        F fragment = newPage();
        Bundle args = new Bundle();
        args.putInt("object", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        pages[position] = (Fragment) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(ResourceHelper.getInstance(context).getStringResId(titles[position]));
    }

    @SuppressWarnings("unchecked")
    protected F page(int position) {
        return (F) pages[position];
    }
}
