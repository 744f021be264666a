/*
 * A RecyclerView whose setAdapter wraps any plain adapter in a HeaderFooterAdapter and hands the
 * wrapper to the superclass, so footers can sit around the caller's items. An observer registered
 * on the inner adapter relays its change notifications to the wrapper, because the RecyclerView
 * listens only to the wrapper. Footer calls go to the wrapper and need setAdapter to have run
 * first.
 */
package com.rallarex.idverification.hz.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.rallarex.idverification.hz.adapter.HeaderFooterAdapter;

/**
 * RecyclerView扩展类
 **/
public class WrapRecyclerView extends RecyclerView {
    /**
     * The adapter actually given to the superclass; it is the same object as innerAdapter when the
     * caller passed a HeaderFooterAdapter.
     */
    private HeaderFooterAdapter wrapperAdapter;
    /**
     * The caller's adapter exactly as passed to setAdapter.
     */
    private RecyclerView.Adapter innerAdapter;

    /**
     * Forwards data changes from the inner adapter to the wrapper, range events with their whole
     * item count.
     */
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            // When both are the same object there is no separate wrapper to relay to.
            if (wrapperAdapter != innerAdapter) {
                wrapperAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (wrapperAdapter != innerAdapter) {
                wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount,
                                       Object payload) {
            if (wrapperAdapter != innerAdapter) {
                wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (wrapperAdapter != innerAdapter) {
                wrapperAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition,
                                     int itemCount) {
            if (wrapperAdapter != innerAdapter) {
                wrapperAdapter.notifyItemMoved(fromPosition, toPosition);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (wrapperAdapter != innerAdapter) {
                wrapperAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            }
        }
    };

    public WrapRecyclerView(final Context context) {
        super(context);
    }

    public WrapRecyclerView(final Context context,
                            final AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addFooterView(View footerView) {
        // Throws until setAdapter has created or received the wrapper, so footers can be added
        // only after an adapter is set.
        if (wrapperAdapter == null) {
            throw new RuntimeException("WrapRecyclerViewAdapter == null");
        }
        wrapperAdapter.addFooterView(footerView);
    }

    /**
     * Same precondition as addFooterView.
     */
    public void removeFooterView(View footerView) {
        if (wrapperAdapter == null) {
            throw new RuntimeException("WrapRecyclerViewAdapter == null");
        }
        wrapperAdapter.removeFooterView(footerView);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Detaches from the previous inner adapter so that its changes no longer reach the new
        // wrapper. A HeaderFooterAdapter passed directly was never observed.
        if (null != innerAdapter && innerAdapter != wrapperAdapter) {
            innerAdapter.unregisterAdapterDataObserver(dataObserver);
            innerAdapter = null;
        }
        innerAdapter = adapter;
        // A HeaderFooterAdapter is used as-is, so it is not observed and notifies the RecyclerView
        // itself.
        if (adapter instanceof HeaderFooterAdapter) {
            wrapperAdapter = (HeaderFooterAdapter) innerAdapter;
        } else {
            // Registered before wrapping, so changes the inner adapter reports are forwarded
            // through dataObserver to the new wrapper.
            innerAdapter.registerAdapterDataObserver(dataObserver);
            wrapperAdapter = new HeaderFooterAdapter(innerAdapter);
        }
        super.setAdapter(wrapperAdapter);
    }

}
