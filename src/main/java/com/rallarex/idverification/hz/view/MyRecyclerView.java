/*
 * A RecyclerView that attaches one scroll listener at construction, whichever constructor runs.
 * That listener's callbacks call the superclass and take no action for any scroll state, so
 * scrolling works as in a plain RecyclerView.
 */
package com.rallarex.idverification.hz.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MyRecyclerView extends RecyclerView {

    /**
     * Chains with null attributes and then style 0, so every constructor reaches the
     * three-argument one and the listener is added exactly once.
     */
    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addScrollListener();
    }

    private void addScrollListener() {
        addOnScrollListener(new NoOpScrollListener());
    }

    public class NoOpScrollListener extends OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE: //不滚动时
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING: //拖动
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

    }

}
