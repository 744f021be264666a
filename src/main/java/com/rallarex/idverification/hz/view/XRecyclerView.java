/*
 * A RecyclerView that attaches, from whichever constructor runs, a scroll listener that pauses the
 * shared Universal Image Loader instance while the list is dragged or settling, and resumes it
 * when scrolling stops, so image loads wait until the list is still.
 */
package com.rallarex.idverification.hz.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 滑动时暂停Image请求的扩展类
 **/
public class XRecyclerView extends RecyclerView {

    /**
     * Chains to the three-argument constructor, so the listener is attached once however the view
     * is created.
     */
    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addScrollListener();
    }

    private void addScrollListener() {
        addOnScrollListener(new PauseOnScrollListener());
    }


    /**
     * 控制滑动时Image请求
     */
    public class PauseOnScrollListener extends OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE: //不滚动时
                    // Exceptions from the loader are printed and swallowed so scroll handling goes
                    // on.
                    try {
                        if (getContext() != null) {
                            ImageLoader.getInstance().resume();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Dragging and settling both pause; a fling goes dragging, settling, then idle, so
                // loading resumes only once the list has stopped.
                case RecyclerView.SCROLL_STATE_DRAGGING: //拖动
                    try {
                        if (getContext() != null) {
                            ImageLoader.getInstance().pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SCROLL_STATE_SETTLING:
                    try {
                        if (getContext() != null) {
                            ImageLoader.getInstance().pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

}
