/*
 * Shows the current account's orders in a pull-to-refresh list with paged loading and a
 * multi-select mode. loadTask fetches one page on the thread pool, turns each returned row into a
 * MyOrderParams and posts the page to handler. The message code picks how the UI is updated: 100
 * for a first load, 101 for a refresh, 102 for load-more. orderFilter sets both the server-side
 * filter and which of three lists receives rows and backs the adapter. pageNumber, loadMode and
 * orderFilter are shared between the UI thread and the task, and every starter sets them before
 * running it.
 */
package com.rallarex.idverification.hz.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rallarex.idverification.hz.activity.MyOrderActivity;
import com.rallarex.idverification.hz.adapter.MyOrderAdapter;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.model.JsonOrderList;
import com.rallarex.idverification.hz.model.MyOrderParams;
import com.rallarex.idverification.hz.utils.ApiUtils;
import com.rallarex.idverification.hz.utils.AppUtils;
import com.rallarex.idverification.hz.utils.NetworkUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.utils.ResourceHelper;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;
import com.rallarex.idverification.hz.view.SwipeRefreshView;
import com.rallarex.idverification.hz.view.WrapRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends Fragment {
    private String account;
    /**
     * Holds the last response; loadNextPage reads its total record count to decide whether another
     * page exists.
     */
    private JsonOrderList orderList;
    private Account currentUser;
    private GridLayoutManager layoutManager;


    /**
     * 0 means a first load or filter switch, 1 pull-to-refresh, and 2 load-more. The task posts
     * the matching message code and then, for 1 and 2, sets this back to 0.
     */
    private int loadMode;
    private int pageNumber = 1;//加载更多加载的页码

    private MyOrderAdapter adapter;
    /**
     * One list per filter. The adapter shows only the list that matches orderFilter; the other
     * lists keep what they last loaded.
     */
    private List<MyOrderParams> allOrders = new ArrayList<MyOrderParams>();
    private List<MyOrderParams> invoicedOrders = new ArrayList<MyOrderParams>();
    private List<MyOrderParams> unbilledOrders = new ArrayList<MyOrderParams>();

    private WrapRecyclerView recyclerView;
    private SwipeRefreshView refreshView;


    /**
     * Set when a refresh or load-more starts, and cleared by the handler when the 101 or 102
     * message arrives, so that requests do not overlap.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;

    /**
     * An empty string requests all orders, "0" unbilled and "1" invoiced; the same value is sent
     * to the server.
     */
    private String orderFilter = "";
    /**
     * Rows per page, sent with the request and used in loadNextPage to count pages.
     */
    private int pageSize = 5;
    private Runnable loadTask = new Runnable() {
        @Override
        public synchronized void run() {
            try {
                //本页订单先放在这里，由handler在UI线程放进列表
                List<MyOrderParams> rows = new ArrayList<MyOrderParams>();
                //网络请求订单数据
                orderList = ApiUtils.getInstance(getActivity()).getOrders(
                        String.valueOf(currentUser.getParentId()),
                        account,
                        "",
                        "",
                        orderFilter,
                        String.valueOf(pageSize),
                        "29",
                        String.valueOf(pageNumber)
                );


                // Code 0 marks a successful response; for any other code, rows stays empty.
                if (orderList != null && orderList.getCode() == 0) {
                    // getString and getActivity need the fragment to be attached, so a detached
                    // fragment stops here without posting anything.
                    if (isAdded()) {

                        for (int i = 0; i < orderList.getData().getRows().length; i++) {
                            MyOrderParams order = new MyOrderParams();

                            //订单日期
                            order.setOrderCreateTime(AppUtils.getInstance(getActivity()).formatDate(orderList.getData().getRows()[i].getCreated()));

                            //交易方式
                            if (orderList.getData().getRows()[i].getPaymentType() == 5) {
                                order.setOrderPayType(5);
                            } else if (orderList.getData().getRows()[i].getPaymentType() == 2) {
                                order.setOrderPayType(2);
                            } else if (orderList.getData().getRows()[i].getPaymentType() == 6) {
                                order.setOrderPayType(6);
                            }

                            //设置价格
                            order.setOrderPrice(String.valueOf(orderList.getData().getRows()[i].getTotalFee()));


                            // A positive invoice id marks the order as invoiced; zero or less
                            // marks it as not yet invoiced.
                            if (orderList.getData().getRows()[i].getInvId() > 0) {
                                order.setOrderState(getString(ResourceHelper.getInstance(getActivity()).getStringResId("InvoicedFapiao")));
                            } else {
                                order.setOrderState(getString(ResourceHelper.getInstance(getActivity()).getStringResId("unbilledFapiao")));
                            }


                            //设置描述
                            order.setOrderDescription(orderList.getData().getRows()[i].getSubject());

                            //网关
                            order.setOrderPayPlatform(orderList.getData().getRows()[i].getGarden());

                            //金额
                            order.setOrderPrice(String.valueOf(orderList.getData().getRows()[i].getTotalFee()));

                            order.setOrderId(String.valueOf(orderList.getData().getRows()[i].getOrderId()));
                            //把数据放进集合
                            rows.add(order);

                        }
                    } else {
                        return;
                    }
                } else if (orderList != null && orderList.getCode() == -1001) {
                }
                // The page is posted even when it is empty or the request failed, so the handler
                // still ends the refresh or loading state.
                if (loadMode == 1) {
                    //加载最新订单数据
                    handler.obtainMessage(101, rows).sendToTarget();
                    loadMode = 0;
                } else if (loadMode == 2) {
                    //加载更多订单数据
                    handler.obtainMessage(102, rows).sendToTarget();
                    loadMode = 0;
                } else {
                    // Mode 0 makes the handler rebuild the adapter through refreshList.
                    handler.obtainMessage(100, rows).sendToTarget();
                }

            } catch (Exception e) {
                e.printStackTrace();
                //请求或解析出错也要结束刷新/加载状态
                if (loadMode == 1) {
                    handler.sendEmptyMessage(101);
                } else if (loadMode == 2) {
                    handler.sendEmptyMessage(102);
                }
                loadMode = 0;
            }
        }

    };

    /**
     * Created with the default constructor, so it runs on the looper of the thread that creates
     * the fragment; all list changes happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // sendEmptyMessage posts a null obj, so only messages that carry a page add rows.
            if (msg.obj != null) {
                //后台取到的订单在UI线程放进列表
                if (orderFilter.equals("")) {
                    allOrders.addAll((List<MyOrderParams>) msg.obj);
                } else if (orderFilter.equals("0")) {
                    unbilledOrders.addAll((List<MyOrderParams>) msg.obj);
                } else if (orderFilter.equals("1")) {
                    invoicedOrders.addAll((List<MyOrderParams>) msg.obj);
                }
            }
            if (msg.what == 100) {
                //刷新列表
                refreshList();

            } else if (msg.what == 101) {
                // The refresh spinner is stopped only once an adapter exists.
                if (adapter != null) {
                    refreshView.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                }

                isRefreshing = false;
            } else if (msg.what == 102) {
                refreshView.setLoading(false);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                isLoadingMore = false;
            }
        }
    };

    /**
     * Loads the next page if the last response shows more records exist; otherwise it ends the
     * load-more state at once.
     */
    private void loadNextPage() {
        if (isLoadingMore == true) {
            return;
        }
        isLoadingMore = true;
        if (orderList != null && orderList.getCode() == 0) {
            // Float division counts a partial last page. With 12 records and pageSize 5, 2.4 > 1
            // and 2.4 > 2 fetch pages 2 and 3, while 2.4 > 3 stops. Integer division would give 2
            // and skip page 3.
            if ((float) orderList.getData().getRecordsTotal() / pageSize > pageNumber) {
                loadMode = 2;
                // pageNumber is raised before the task runs, because the task reads it for the
                // request.
                pageNumber++;
                ThreadPoolUtil.getInstance().execute(loadTask);
            } else {
                handler.sendEmptyMessage(102);
            }
        } else {//上次加载失败，结束加载状态
            handler.sendEmptyMessage(102);
        }
    }

    public MyOrderAdapter getAdapter() {
        return adapter;
    }

    /**
     * Switches to unbilled orders: clears that list, restarts from page 1, binds a fresh adapter
     * to the empty list, then loads. loadMode is left unchanged, so from mode 0 the page arrives
     * as message 100.
     */
    public void showUnbilledOrders() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            unbilledOrders.clear();
            pageNumber = 1;
            orderFilter = "0";
            refreshList();
            ThreadPoolUtil.getInstance().execute(loadTask);
        } else {
            Toast.makeText(getActivity(), getString(getResources().getIdentifier("networkunused", "string", getActivity().getPackageName())), Toast.LENGTH_SHORT).show();
        }
    }

    public void showAllOrders() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            allOrders.clear();
            pageNumber = 1;
            orderFilter = "";
            refreshList();
            ThreadPoolUtil.getInstance().execute(loadTask);
        } else {
            Toast.makeText(getActivity(), getString(getResources().getIdentifier("networkunused", "string", getActivity().getPackageName())), Toast.LENGTH_SHORT).show();
        }
    }

    public void showInvoicedOrders() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            invoicedOrders.clear();
            pageNumber = 1;
            orderFilter = "1";
            refreshList();
            ThreadPoolUtil.getInstance().execute(loadTask);
        } else {
            Toast.makeText(getActivity(), getString(getResources().getIdentifier("networkunused", "string", getActivity().getPackageName())), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a new adapter over the current filter's list and a one-column vertical grid, then
     * installs the click handlers on the new adapter.
     */
    public void refreshList() {
        if (orderFilter.equals("")) {
            adapter = new MyOrderAdapter(getActivity(), allOrders);
        } else if (orderFilter.equals("0")) {
            adapter = new MyOrderAdapter(getActivity(), unbilledOrders);
        } else if (orderFilter.equals("1")) {
            adapter = new MyOrderAdapter(getActivity(), invoicedOrders);
        }
        layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setOnItemLongClickListener(new MyOrderAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Invoiced orders cannot enter select mode. For the other filters, a long press
                // turns select mode on, tells the host activity (which must be a MyOrderActivity,
                // or the cast throws) and selects the pressed row.
                if (!orderFilter.equals("1")) {
                    adapter.setSelectMode(true);
                    ((MyOrderActivity) getActivity()).showSelectMode();
                    if (orderFilter.equals("")) {
                        allOrders.get(position).setSelected(true);
                    } else if (orderFilter.equals("0")) {
                        unbilledOrders.get(position).setSelected(true);
                    } else if (orderFilter.equals("1")) {
                        invoicedOrders.get(position).setSelected(true);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        adapter.setOnItemClickListener(new MyOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Outside select mode a tap does nothing; inside it, the tap flips the tapped
                // order's selected flag.
                if (adapter.isSelectMode() && !orderFilter.equals("1")) {
                    if (orderFilter.equals("")) {
                        if (allOrders.get(position).isSelected() == true) {
                            allOrders.get(position).setSelected(false);
                        } else {
                            allOrders.get(position).setSelected(true);
                        }
                    } else if (orderFilter.equals("0")) {
                        if (unbilledOrders.get(position).isSelected() == true) {
                            unbilledOrders.get(position).setSelected(false);
                        } else {
                            unbilledOrders.get(position).setSelected(true);
                        }
                    } else if (orderFilter.equals("1")) {
                        if (invoicedOrders.get(position).isSelected() == true) {
                            invoicedOrders.get(position).setSelected(false);
                        } else {
                            invoicedOrders.get(position).setSelected(true);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Leaves select mode and clears the flag only on orders in the current filter's list; the
     * other lists keep their flags.
     */
    public void deselectAll() {
        adapter.setSelectMode(false);
        ((MyOrderActivity) getActivity()).showNormalMode();
        if (orderFilter.equals("")) {
            for (int i = 0; i < allOrders.size(); i++) {
                allOrders.get(i).setSelected(false);
            }
        } else if (orderFilter.equals("0")) {
            for (int i = 0; i < unbilledOrders.size(); i++) {
                unbilledOrders.get(i).setSelected(false);
            }
        } else if (orderFilter.equals("1")) {
            for (int i = 0; i < invoicedOrders.size(); i++) {
                invoicedOrders.get(i).setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Marks every order in the current list as selected, without changing the adapter's select
     * mode.
     */
    public void selectAll() {
        if (orderFilter.equals("")) {
            for (int i = 0; i < allOrders.size(); i++) {
                allOrders.get(i).setSelected(true);
            }
        } else if (orderFilter.equals("0")) {
            for (int i = 0; i < unbilledOrders.size(); i++) {
                unbilledOrders.get(i).setSelected(true);
            }
        } else if (orderFilter.equals("1")) {
            for (int i = 0; i < invoicedOrders.size(); i++) {
                invoicedOrders.get(i).setSelected(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceHelper.getInstance(getActivity()).getLayoutResId("fragment_layout"), container, false);
        recyclerView = rootView.findViewById(ResourceHelper.getInstance(getActivity()).getIdResId("recyclerview_myOrder"));
        refreshView = rootView.findViewById(ResourceHelper.getInstance(getActivity()).getIdResId("swipeRefreshView"));
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    // A pull is ignored while a refresh or load-more is in flight; during
                    // load-more, the spinner that the pull started is stopped.
                    if (isRefreshing || refreshView.isLoading()) {
                        if (refreshView.isLoading()) {
                            refreshView.setRefreshing(false);
                        }
                        return;
                    }
                    if (orderFilter.equals("")) {
                        allOrders.clear();
                    } else if (orderFilter.equals("0")) {
                        unbilledOrders.clear();
                    } else if (orderFilter.equals("1")) {
                        invoicedOrders.clear();
                    }
                    // The current list was just emptied, so select mode ends and the host activity
                    // returns to normal mode.
                    adapter.setSelectMode(false);
                    ((MyOrderActivity) getActivity()).showNormalMode();
                    adapter.notifyDataSetChanged();
                    // State is set before the task starts, because the task reads loadMode and
                    // pageNumber.
                    loadMode = 1;
                    isRefreshing = true;
                    pageNumber = 1;
                    ThreadPoolUtil.getInstance().execute(loadTask);
                } else {
                    Toast.makeText(getActivity(), getString(getResources().getIdentifier("networkunused", "string", getActivity().getPackageName())), Toast.LENGTH_SHORT).show();
                }

            }
        });

        refreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    // Load-more is skipped while the refresh spinner is showing.
                    if (refreshView.isRefreshing()) {
                        return;
                    }
                    loadNextPage();
                } else {
                    Toast.makeText(getActivity(), getString(getResources().getIdentifier("networkunused", "string", getActivity().getPackageName())), Toast.LENGTH_SHORT).show();
                }
            }
        });

        account = PreferenceStore.getString(getActivity(), "account", "");
        // Takes the first account returned; an empty result throws IndexOutOfBoundsException. That
        // account's parent id goes into every order request.
        currentUser = AccountDaoHelper.queryAccounts(1,new String[]{}).get(0);

        // The "object" argument picks the starting list: 0 for all, 1 for invoiced, 2 for
        // unbilled; any other value loads nothing.
        int index = getArguments().getInt("object");
        if (index == 0) {
            showAllOrders();
        } else if (index == 1) {
            showInvoicedOrders();
        } else if (index == 2) {
            showUnbilledOrders();
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued page messages so they are not handled after the fragment is destroyed, then
        // empties all three lists.
        if (handler != null) {
            handler.removeMessages(100);
            handler.removeMessages(101);
            handler.removeMessages(102);
        }
        allOrders.clear();
        unbilledOrders.clear();
        invoicedOrders.clear();
    }

}
