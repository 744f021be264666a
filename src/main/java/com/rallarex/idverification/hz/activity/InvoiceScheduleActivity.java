/*
 * Hosts a tabbed pager of invoice progress pages supplied by SchedulePagerAdapter. initViews binds
 * the views and then calls setupAdapter. Both the on-screen back control and the hardware back key
 * open the order screen and close this one.
 */
package com.rallarex.idverification.hz.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.adapter.SchedulePagerAdapter;

/**
 * 发票进度界面
 */
@Route(path = "/hz/activity/InvoiceScheduleActivity")
public class InvoiceScheduleActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SchedulePagerAdapter pagerAdapter;

    @Override
    public void initViews() {
        super.initViews();
        setNavBarColor(getColorResId("black"));
        viewPager = (ViewPager) findViewById(getIdResId("invoice_schedule_pager"));
        tabLayout = (TabLayout) findViewById(getIdResId("tab_layout_invoice_schedule"));
        // Keeps up to five pages on each side of the current one alive, so moving between nearby
        // tabs does not recreate their pages.
        viewPager.setOffscreenPageLimit(5);
        setupAdapter();
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_invoice_schedule");
    }

    /**
     * 配置ViewPager
     */
    public void setupAdapter() {
        // Uses this activity's support fragment manager, so the pages live and die with this
        // screen.
        pagerAdapter = new SchedulePagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * 按钮回退事件
     *
     * @param view
     */
    public void onInvoiceScheduleBackClickListener(View view) {
        navigateTo("/hz/activity/MyOrderActivity");
        finish();
        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the first back event of a press. The default key handling still runs
        // afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            navigateTo("/hz/activity/MyOrderActivity");
            finish();
            overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
        }

        return super.onKeyDown(keyCode, event);
    }
}
