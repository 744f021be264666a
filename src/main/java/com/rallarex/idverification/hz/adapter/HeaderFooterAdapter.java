/*
 * Wraps another RecyclerView adapter and lays its items out between a block of header views and a
 * block of footer views. Each block is a SparseArray keyed by an int that also serves as the view
 * type. getItemViewType maps a position to a header key, a footer key or the wrapped adapter's own
 * type. onCreateViewHolder maps that type back to the stored view or passes it to the wrapped
 * adapter. onBindViewHolder binds only body rows, after shifting them back by the header count.
 * Any change the wrapped adapter reports is passed on as a full data-set change.
 */
package com.rallarex.idverification.hz.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Next key for a new footer. It only grows, so footer keys stay unique. Because SparseArray
     * keeps its keys sorted, footers show in the order they were added.
     */
    private int nextFooterKey = 20000;
    private SparseArray<View> headerViews;
    private SparseArray<View> footerViews;
    private int headerKeyBase = 10000;
    /**
     * The wrapped adapter's view types must differ from every header and footer key, or
     * onCreateViewHolder will return a header or footer view for them.
     */
    private RecyclerView.Adapter wrappedAdapter;

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        wrappedAdapter = adapter;
        headerViews = new SparseArray();
        footerViews = new SparseArray();
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                notifyDataSetChanged();
            }

            //插入、删除、移动、局部变化也当作整体变化通知外层
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Positions from the wrapped adapter do not count the headers, so passing the
                // range on unchanged would point at the wrong rows; a full refresh avoids
                // offsetting them.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }

        });
    }

    private boolean isHeaderKey(int key) {
        // indexOfKey returns a negative index for a key that is absent.
        return headerViews.indexOfKey(key) > -1;
    }

    private boolean isFooterKey(int key) {
        return footerViews.indexOfKey(key) > -1;
    }

    private RecyclerView.ViewHolder wrapViewHolder(final View v) {
        // ViewHolder is abstract, so an empty anonymous subclass wraps the stored header or footer
        // view as it is.
        return new RecyclerView.ViewHolder(v) {

        };
    }

    /**
     * 是否为头部View
     */
    private boolean isHeaderPosition(int position) {
        if (position > -1 && position < headerViews.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否为底部View
     */
    private boolean isFooterPosition(int position) {
        // Example with 1 header, 3 body items and 2 footers: position 0 is the header, 1 to 3 are
        // body rows and 4 to 5 are footers; position 6 or more is neither.
        if (position < headerViews.size() + wrappedAdapter.getItemCount()) {

            return false;
        }
        if (position < headerViews.size() + wrappedAdapter.getItemCount() + footerViews.size()) {
            return true;
        }
        return false;
    }

    public void addFooterView(View v) {
        // The same view instance is added only once; a repeat call does nothing.
        if (footerViews.indexOfValue(v) < 0) {
            footerViews.put(nextFooterKey++, v);
            notifyDataSetChanged();
        }
    }

    /**
     * 移除FooterView
     */
    public void removeFooterView(View v) {
        int index = footerViews.indexOfValue(v);
        if (index > -1) {
            // Removing by index leaves the other footer keys unchanged, and the freed key is never
            // handed out again.
            footerViews.removeAt(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount() + headerViews.size()
                + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (isHeaderPosition(position)) {
            type = headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            // Example with no headers, 3 body items and footers keyed 20000 and 20001: position 4
            // becomes footer index 1, giving type 20001.
            position = position - headerViews.size()
                    - wrappedAdapter.getItemCount();
            type = footerViews.keyAt(position);
        } else {
            position = position - headerViews.size();
            type = wrappedAdapter.getItemViewType(position);
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views carry their own content, so there is nothing to bind.
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return;
        }
        position = position - headerViews.size();
        wrappedAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (isHeaderKey(viewType)) {
            return wrapViewHolder(headerViews.get(viewType));
        } else if (isFooterKey(viewType)) {
            return wrapViewHolder(footerViews.get(viewType));
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

}
