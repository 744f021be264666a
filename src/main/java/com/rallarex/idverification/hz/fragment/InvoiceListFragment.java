/*
 * Shows the current account's invoice requests as a paged list split into five tabs, one per
 * status code "0" to "4", each with its own backing list. A show method clears that tab's list,
 * rebinds the adapter and runs loadTask on the thread pool. loadTask queries one page for the
 * current status and posts the converted rows to handler. handler appends them to the current
 * status's list and, by message code, rebinds the adapter (100), ends a pull-to-refresh (101) or
 * ends a load-more (102). page, status, loadAction and schedule are shared between the UI
 * callbacks and the background task.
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

import com.rallarex.idverification.hz.adapter.ScheduleAdapter;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.model.InvoiceInfomations;
import com.rallarex.idverification.hz.model.InvoiceScheduleParams;
import com.rallarex.idverification.hz.model.JsonInvoiceSchedule;
import com.rallarex.idverification.hz.utils.ApiRepository;
import com.rallarex.idverification.hz.utils.AppUtils;
import com.rallarex.idverification.hz.utils.NetworkUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.utils.ResourceHelper;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;
import com.rallarex.idverification.hz.view.SwipeRefreshView;
import com.rallarex.idverification.hz.view.WrapRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class InvoiceListFragment extends Fragment {

    private SwipeRefreshView swipeRefreshView;
    private WrapRecyclerView recyclerView;
    private ScheduleAdapter adapter;
    private GridLayoutManager layoutManager;
    private Account user;
    /**
     * Last response from queryInvoiceSchedule; loadNextPage reads its code and recordsTotal to
     * decide whether another page exists, and it is null after a request that returned nothing.
     */
    private JsonInvoiceSchedule schedule;
    /**
     * Status code of the shown tab, "0" to "4", sent as the query's status; refreshAdapter,
     * handler and onRefresh each pick one of the five lists by it.
     */
    private String status = "0";
    private List<InvoiceInfomations> allInvoices = new ArrayList<>();
    /**
     * refreshing is set by onRefresh and cleared by message 101; loadingMore is set by
     * loadNextPage and cleared by message 102. While either is set, a second gesture of that kind
     * is ignored.
     */
    private boolean refreshing, loadingMore;

    private List<InvoiceInfomations> issuedInvoices = new ArrayList<>();
    private List<InvoiceInfomations> failedInvoices = new ArrayList<>();
    private List<InvoiceInfomations> cancelledInvoices = new ArrayList<>();
    private List<InvoiceInfomations> redInvoices = new ArrayList<>();
    /**
     * 1-based page sent with each request; every show method and pull-to-refresh reset it to 1,
     * and only loadNextPage advances it.
     */
    private int page = 1;
    /**
     * Must agree with the length "5" that loadTask sends, since loadNextPage divides the record
     * total by it to count pages.
     */
    private int pageSize = 5;
    /**
     * Tells loadTask which message to post: 0 for a first load (100), 1 for pull-to-refresh (101),
     * 2 for load-more (102); the task resets it to 0 after posting.
     */
    private int loadAction = 0;
    private String account;

    private Runnable loadTask = new Runnable() {

        @Override
        public synchronized void run() {
            try {
                //本页发票先放在这里，由handler在UI线程放进列表
                List<InvoiceInfomations> rows = new ArrayList<>();
                InvoiceScheduleParams params = new InvoiceScheduleParams();
                params.setUid(String.valueOf(user.getParentId()));
                params.setMobile(account);
                params.setLength("5");
                params.setPage(String.valueOf(page));
                params.setStatus(status);
                schedule = ApiRepository.getInstance(getActivity()).queryInvoiceSchedule(params);
                if (schedule != null) {
                    // If the fragment was detached while the request ran, it returns without
                    // posting any message, because getString and getActivity need an attached
                    // fragment.
                    if (!isAdded())
                        return;

                    for(int i = 0; i < schedule.getData().getRows().length; i++){
                        InvoiceInfomations invoice = new InvoiceInfomations();
                        // applyType 1, 2 and 3 map to the "pupiao", "zhuanpiao" and "otherFapiao"
                        // strings; any other value leaves applyType unset on the row.
                        if(schedule.getData().getRows()[i].getApplyType() == 1){
                            invoice.setApplyType(getString(ResourceHelper.getInstance(getActivity()).getStringResId("pupiao")));
                        }else if(schedule.getData().getRows()[i].getApplyType() == 2){
                            invoice.setApplyType(getString(ResourceHelper.getInstance(getActivity()).getStringResId("zhuanpiao")));
                        }else if(schedule.getData().getRows()[i].getApplyType() == 3){
                            invoice.setApplyType(getString(ResourceHelper.getInstance(getActivity()).getStringResId("otherFapiao")));
                        }
                        invoice.setCreateDate(AppUtils.getInstance(getActivity()).formatDate(schedule.getData().getRows()[i].getCreateDate()));
                        invoice.setCompany(schedule.getData().getRows()[i].getCompany());
                        invoice.setDutyNo(schedule.getData().getRows()[i].getDutyNo());
                        invoice.setAddress(schedule.getData().getRows()[i].getAddress());
                        invoice.setAmount(schedule.getData().getRows()[i].getAmount());
                        invoice.setKuaidi(schedule.getData().getRows()[i].getKuaidi());
                        invoice.setContact(schedule.getData().getRows()[i].getContact());
                        invoice.setMobile(schedule.getData().getRows()[i].getMobile());

                        rows.add(invoice);
                    }
                } else if (schedule != null) {
                    if (schedule.getCode() == -1001) {
                    }
                }

                // A null schedule still posts an empty rows list with the chosen code, so a
                // refresh or load-more state ends even when the response is missing.
                if (loadAction == 1) {
                    handler.obtainMessage(101, rows).sendToTarget();
                    loadAction = 0;
                } else if (loadAction == 2) {
                    handler.obtainMessage(102, rows).sendToTarget();
                    loadAction = 0;
                } else {
                    handler.obtainMessage(100, rows).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
                //请求或解析出错也要结束刷新/加载状态
                if (loadAction == 1) {
                    handler.sendEmptyMessage(101);
                } else if (loadAction == 2) {
                    handler.sendEmptyMessage(102);
                }
                // Reset in every case; a failed first load (loadAction 0) posts nothing, leaving
                // the empty list the show method already bound.
                loadAction = 0;
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; the view and list updates below rely on that being the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Empty messages from the error and no-more-pages paths carry no obj and only end the
            // busy states.
            if (message.obj != null) {
                //后台取到的发票在UI线程放进列表
                if(status.equals("0")){
                    allInvoices.addAll((List<InvoiceInfomations>) message.obj);
                }else if(status.equals("1")){
                    issuedInvoices.addAll((List<InvoiceInfomations>) message.obj);
                }else if(status.equals("2")){
                    failedInvoices.addAll((List<InvoiceInfomations>) message.obj);
                }else if(status.equals("3")){
                    cancelledInvoices.addAll((List<InvoiceInfomations>) message.obj);
                }else if(status.equals("4")){
                    redInvoices.addAll((List<InvoiceInfomations>) message.obj);
                }
            }
            // 100 binds a new adapter to the filled list. 101 and 102 keep the current adapter and
            // only notify it, since it already wraps the same list object.
            if (message.what == 100) {
                refreshAdapter();
            } else if (message.what == 101) {
                if (adapter != null) {
                    swipeRefreshView.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                }
                refreshing = false;
            } else if (message.what == 102) {
                swipeRefreshView.setLoading(false);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadingMore = false;
            }
        }
    };

    /**
     * Example with recordsTotal 12 and pageSize 5: 12/5 = 2.4, so at page 1 and page 2 the next
     * page is fetched. At page 3, 2.4 > 3 fails and message 102 just ends the loading state. The
     * float division makes a partial last page count as a page.
     */
    private void loadNextPage() {
        if (!loadingMore) {
            loadingMore = true;
            if (schedule != null && schedule.getCode() == 0) {
                if (((float) schedule.getData().getRecordsTotal() / (float) pageSize) > page) {
                    loadAction = 2;
                    page++;
                    ThreadPoolUtil.getInstance().execute(loadTask);
                } else {
                    handler.sendEmptyMessage(102);
                }
            } else {//上次加载失败，结束加载状态
                handler.sendEmptyMessage(102);
            }
        }
    }

    public void showAllInvoices(){
        // Clears only this tab's list and resets page before binding, so the list shows empty
        // until message 100 rebinds it with the first page; without a network it just shows the
        // "networkunused" text.
        if(NetworkUtils.isNetworkAvailable(getActivity())){
            allInvoices.clear();
            this.page = 1;
            this.status = "0";
            refreshAdapter();
            ThreadPoolUtil.getInstance().execute(loadTask);
        }else{
            Toast.makeText(getActivity(), getString(getResources().getIdentifier("networkunused", "string", getActivity().getPackageName())), Toast.LENGTH_SHORT).show();
        }
    }

    public void showIssuedInvoices(){
        if(NetworkUtils.isNetworkAvailable(getActivity())){
            issuedInvoices.clear();
            this.page = 1;
            this.status = "1";
            refreshAdapter();
            ThreadPoolUtil.getInstance().execute(loadTask);
        }else{
            Toast.makeText(getActivity(), getString(getResources().getIdentifier("networkunused", "string", getActivity().getPackageName())), Toast.LENGTH_SHORT).show();
        }
    }

    public void showFailedInvoices(){
        if(NetworkUtils.isNetworkAvailable(getActivity())){
            failedInvoices.clear();
            this.page = 1;
            this.status = "2";
            refreshAdapter();
            ThreadPoolUtil.getInstance().execute(loadTask);
        }else{
            Toast.makeText(getActivity(), getString(getResources().getIdentifier("networkunused", "string", getActivity().getPackageName())), Toast.LENGTH_SHORT).show();
        }
    }

    public void showCancelledInvoices(){
        if(NetworkUtils.isNetworkAvailable(getActivity())){
            cancelledInvoices.clear();
            this.page = 1;
            this.status = "3";
            refreshAdapter();
            ThreadPoolUtil.getInstance().execute(loadTask);
        }else{
            Toast.makeText(getActivity(), getString(getResources().getIdentifier("networkunused", "string", getActivity().getPackageName())), Toast.LENGTH_SHORT).show();
        }
    }

    public void showRedInvoices(){
        if(NetworkUtils.isNetworkAvailable(getActivity())){
            redInvoices.clear();
            this.page = 1;
            this.status = "4";
            refreshAdapter();
            ThreadPoolUtil.getInstance().execute(loadTask);
        }else{
            Toast.makeText(getActivity(), getString(getResources().getIdentifier("networkunused", "string", getActivity().getPackageName())), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new adapter and layout manager on each call, bound to the list that matches status;
     * a status outside "0" to "4" keeps the previous adapter.
     */
    public void refreshAdapter() {
        if(status.equals("0")){
            adapter = new ScheduleAdapter(getActivity(), allInvoices);
        }else if(status.equals("1")){
            adapter = new ScheduleAdapter(getActivity(), issuedInvoices);
        }else if(status.equals("2")){
            adapter = new ScheduleAdapter(getActivity(), failedInvoices);
        }else if(status.equals("3")){
            adapter = new ScheduleAdapter(getActivity(), cancelledInvoices);
        }else if(status.equals("4")){
            adapter = new ScheduleAdapter(getActivity(), redInvoices);
        }
        layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getInstance(getActivity()).getLayoutResId("fragment_layout"), container,false);
        recyclerView = (WrapRecyclerView) view.findViewById(ResourceHelper.getInstance(getActivity()).getIdResId("recyclerview_myOrder"));
        swipeRefreshView = (SwipeRefreshView) view.findViewById(ResourceHelper.getInstance(getActivity()).getIdResId("swipeRefreshView"));
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(NetworkUtils.isNetworkAvailable(getActivity())){
                    // A refresh starts only when neither a refresh nor a load-more is running;
                    // during a load-more the refresh spinner is simply turned off.
                    if (!refreshing && !swipeRefreshView.isLoading()) {
                        if(status.equals("0")){
                            allInvoices.clear();
                        }else if(status.equals("1")){
                            issuedInvoices.clear();
                        }else if(status.equals("2")){
                            failedInvoices.clear();
                        }else if(status.equals("3")){
                            cancelledInvoices.clear();
                        }else if(status.equals("4")){
                            redInvoices.clear();
                        }
                        // Clearing and notifying before the request empties the visible list at
                        // once; the task's message 101 then notifies again after the rows arrive.
                        adapter.notifyDataSetChanged();
                        loadAction = 1;
                        refreshing = true;
                        page = 1;
                        ThreadPoolUtil.getInstance().execute(loadTask);
                    } else if (swipeRefreshView.isLoading()) {
                        swipeRefreshView.setRefreshing(false);
                    }
                }else{
                    Toast.makeText(getActivity(), getString(getResources().getIdentifier("networkunused", "string", getActivity().getPackageName())), Toast.LENGTH_SHORT).show();
                }
            }
        });
        swipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(NetworkUtils.isNetworkAvailable(getActivity())){
                    // Load-more is ignored while the pull-to-refresh spinner is showing.
                    if (!swipeRefreshView.isRefreshing()) {
                        loadNextPage();
                    }
                }else{
                    Toast.makeText(getActivity(), getString(getResources().getIdentifier("networkunused", "string", getActivity().getPackageName())), Toast.LENGTH_SHORT).show();
                }
            }
        });

        account = PreferenceStore.getString(getActivity(), "account", "");
        // account and user must be set before the show call below, because loadTask reads them on
        // the pool thread; user is the first row from queryAccounts.
        user = AccountDaoHelper.queryAccounts(1, new String[]{}).get(0);
        // The "object" argument picks the starting tab: 0 to 4 map to status "0" to "4", and any
        // other value starts no load and binds no adapter.
        int position = getArguments().getInt("object");
        if (position == 0) {
            showAllInvoices();
        } else if (position == 1) {
            showIssuedInvoices();
        } else if(position == 2){
            showFailedInvoices();
        } else if(position == 3){
            showCancelledInvoices();
        } else if(position == 4){
            showRedInvoices();
        }

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending 100, 101 and 102 messages keeps handleMessage from touching
        // swipeRefreshView and recyclerView after the fragment is destroyed.
        if (handler != null) {
            handler.removeMessages(100);
            handler.removeMessages(101);
            handler.removeMessages(102);
        }

        allInvoices.clear();
        issuedInvoices.clear();
        failedInvoices.clear();
        cancelledInvoices.clear();
        redInvoices.clear();
    }
}
