/*
 * Shows the invoices stored for the currently loaded account in a single-column list and lets the
 * user mark exactly one of them as selected. initViews reads the account id, queries that
 * account's invoices and hands the list to setupAdapter. The item-click listener changes the
 * selection flags on that same shared list, and the back paths pass it to
 * InvoiceDaoHelper.updateInvoices before returning to the main screen. The add path opens the edit
 * screen in "add" mode and never calls updateInvoices.
 */
package com.rallarex.idverification.hz.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.adapter.InvoiceManageAdapter;
import com.rallarex.idverification.hz.greendao.entity.Invoice;
import com.rallarex.idverification.hz.greendao.query.InvoiceDaoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票信息管理界面
 */
@Route(path = "/hz/activity/InvoiceInfoManageActivity")
public class InvoiceInfoManageActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private InvoiceManageAdapter adapter;
    /**
     * Shared by the adapter, the click listener and the save on back. initViews replaces this
     * initial empty list with the query result, so the starting ArrayList only matters before that
     * call.
     */
    private List<Invoice> invoices = new ArrayList<Invoice>();
    private GridLayoutManager layoutManager;
    private long accountId = 0;
    private Button addButton;

    @Override
    public void initViews() {
        super.initViews();
        setNavBarColor(getColorResId("black"));
        // The query below is keyed by the string form of this id, so the list only holds invoices
        // belonging to the loaded account.
        accountId = MoveFileActivity.loadAccount(this).getId();
        recyclerView = (RecyclerView) findViewById(getIdResId("recyclerView_invoice_manager"));
        addButton = (Button) findViewById(getIdResId("btn_invoice_add"));

        invoices.clear();
        // Assigning the query result makes the field point at a new list, so the clear above only
        // empties the old one. setupAdapter must run after this line to bind the new list.
        invoices = InvoiceDaoHelper.queryInvoices(3, String.valueOf(accountId));
        setupAdapter();
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_invoice_manage");
    }

    /**
     * 配置RecyclerView
     */
    public void setupAdapter() {
        adapter = new InvoiceManageAdapter(this, invoices);

        // A span count of 1 with vertical orientation makes the grid lay rows out like a plain
        // vertical list.
        layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setOnItemClickListener(new InvoiceManageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Enforces a single selection. For example, tapping position 2 of four rows leaves
                // rows 0, 1 and 3 false and row 2 true. A position outside the list clears every
                // flag.
                for (int i = 0; i < invoices.size(); i++) {
                    if (position == i) {
                        invoices.get(i).setSelected(true);
                    } else {
                        invoices.get(i).setSelected(false);
                    }
                }
                // Any row's flag may have changed, so the whole data set is refreshed rather than
                // just the tapped row.
                adapter.setInvoices(invoices);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 跳转到发票信息编辑界面(新增)
     *
     * @param view
     */
    public void onInvoiceManagerAddClickListener(View view) {
        // This path finishes the screen without calling updateInvoices, so selection changes made
        // here are not written.
        navigateWithSqlFlag("/hz/activity/InvoiceInfoEditActivity", "add");
        finish();
        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
    }

    /**
     * 跳转到我的订单
     *
     * @param view
     */
    public void onInvoiceManagerBackClickListener(View view) {
        // Saves the selection flags before leaving, then opens the main screen with
        // "MyOrderActivity" as the from flag.
        InvoiceDaoHelper.updateInvoices(invoices);
        navigateWithFromFlag("/hz/activity/RallarexMainActivity", "MyOrderActivity");
        finish();
        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 runs this once per press, even if the key is held. super.onKeyDown
        // still runs afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            InvoiceDaoHelper.updateInvoices(invoices);
            navigateWithFromFlag("/hz/activity/RallarexMainActivity", "MyOrderActivity");
            finish();
            overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
        }

        return super.onKeyDown(keyCode, event);
    }
}
