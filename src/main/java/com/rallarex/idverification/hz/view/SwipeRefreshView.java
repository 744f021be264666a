/*
 * Adds pull-up "load more" to a SwipeRefreshLayout around a list. onLayout finds the list child
 * once and attaches a scroll listener, while dispatchTouchEvent records where the gesture started
 * and where it is now. canLoadMore combines these: the finger moved up by at least the touch slop,
 * the last item is visible, and no load or refresh is under way. When it holds, triggerLoadMore
 * sets loading, adds a footer and calls the listener; loading stays true until setLoading(false),
 * so no further load starts.
 */
package com.rallarex.idverification.hz.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.rallarex.idverification.hz.utils.ResourceHelper;

public class SwipeRefreshView extends SwipeRefreshLayout {
    private static final String TAG = SwipeRefreshView.class.getSimpleName();
    /**
     * Default minimum adapter size before load-more is considered; see canLoadMore.
     */
    private final static int ITEM_COUNT = 5;

    private OnLoadMoreListener loadMoreListener;
    private WrapRecyclerView recyclerView;
    private ListView listView;
    private final View footerView;


    /**
     * True from triggerLoadMore until setLoading(false); it blocks repeated triggers during one
     * gesture.
     */
    private boolean loading;
    private int itemCount = ITEM_COUNT;
    private final int touchSlop;
    private float downY, upY;

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutResId("view_footer"), null);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void triggerLoadMore() {
        if (loadMoreListener != null) {
            setLoading(true);
            loadMoreListener.onLoadMore();
        }
    }

    private void setupListViewListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (canLoadMore()) {
                    triggerLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void setupRecyclerListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (canLoadMore()) {
                    triggerLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    public boolean isLoading() {
        return loading;
    }

    public boolean canLoadMore() {
        boolean isBottom = false;//上拉检测
        // Y grows downward, so a positive difference means the finger moved up; for example, down
        // at 600 and now at 560 gives 40, enough for any slop up to 40 px.
        boolean moveEnough = downY - upY >= touchSlop;//向上滑动距离
        if (recyclerView != null && recyclerView.getAdapter() != null) {

            // With itemCount 5, an adapter with 3 items never counts as bottom, so a short list
            // does not load more; with 10 items it is bottom when the last visible position is 9.
            // A count of 0 or less skips the size check.
            if (itemCount > 0) {
                if (recyclerView.getAdapter().getItemCount() < itemCount) {
                    isBottom = false;
                } else {
                    isBottom = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1;
                }
            } else {
                isBottom = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1;

            }

        }
        // isBottom is only computed when a RecyclerView with an adapter is present; otherwise it
        // stays false and this returns false.
        return moveEnough && isBottom && !loading && !isRefreshing();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Positions are recorded before the event is passed on, so they are kept even when a child
        // consumes the gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                upY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Checking on every move lets loading start mid-drag; the loading flag limits it
                // to one trigger per load.
                upY = ev.getY();//按本次手势当前位置判断是否上拉
                if (canLoadMore()) {
                    triggerLoadMore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the last child is checked, and only while both fields are null, so listeners are
        // attached once even though layout repeats.
        if (listView == null && recyclerView == null) {//只找一次列表，监听只加一次
            if (getChildCount() > 0) {
                if (getChildAt(getChildCount() - 1) instanceof ListView) {
                    listView = (ListView) getChildAt(getChildCount() - 1);
                    setupListViewListener();
                } else if (getChildAt(getChildCount() - 1) instanceof RecyclerView) {
                    recyclerView = (WrapRecyclerView) getChildAt(getChildCount() - 1);
                    setupRecyclerListener();
                }
            }
        }
    }

    /**
     * Sets the minimum item count checked in canLoadMore; 0 or less disables that check.
     */
    public void setItemCount(int count) {
        itemCount = count;
    }

    /**
     * Resetting downY and upY to 0 makes later moves give a zero or negative distance, so a new
     * touch-down is needed before the next load.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (this.loading) { //加载
            recyclerView.addFooterView(footerView);
        } else {//取消加载
            recyclerView.removeFooterView(footerView);
            downY = 0;
            upY = 0;
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
