/*
 * Tests my orders and the invoice progress screen against the server that StandInServer starts on
 * DEFAULT_PORT before each test and stops after it. Helpers seed paid orders and invoice
 * applications through ApiUtils, build the activities and reach into their tab pages. They also
 * fake touch drags and pull-to-refresh on those pages. Pages load five rows at a time, and a row
 * count includes the loading footer while the next page is pending. dragAtEnd waits on
 * ThreadPoolUtil's pool, and AppStart.settle is called afterwards to let the main thread catch up.
 */
package com.rallarex.idverification.hz;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.InvoiceScheduleActivity;
import com.rallarex.idverification.hz.activity.MyOrderActivity;
import com.rallarex.idverification.hz.adapter.OrderPagerAdapter;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.entity.Invoice;
import com.rallarex.idverification.hz.greendao.query.InvoiceDaoHelper;
import com.rallarex.idverification.hz.model.ApplyInvoiceParams;
import com.rallarex.idverification.hz.model.OrderParams;
import com.rallarex.idverification.hz.utils.ApiUtils;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;
import com.rallarex.idverification.hz.view.SwipeRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void startServer() throws Exception {
        // The server is started before logIn or any ApiUtils call can reach it. The @After method
        // stops it, so each test begins with a fresh server.
        StandInServer.start(StandInServer.DEFAULT_PORT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.permissions);
        AppStart.settle();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Paid orders of so many checks each (2.00 a check), as the personal centre's purchase records them. */
    static void paidOrders(long uid, int... checks) {
        // For example, n = 5 gives a total fee of String.valueOf(10f), which is "10.0". Each order
        // is created and then marked paid through lastOrderId, which is read straight after its
        // own createOrder.
        for (int n : checks) {
            OrderParams order = new OrderParams();
            order.setUid(String.valueOf(uid));
            order.setMobile(PersonalCenterTest.MOBILE);
            order.setPriceId("11");
            order.setProdNum(String.valueOf(n));
            order.setTotalFee(String.valueOf(n * 2f));
            order.setPaymentType("5");
            ApiUtils.getInstance(RuntimeEnvironment.getApplication()).createOrder(order);
            StandInServer.markOrderPaid(StandInServer.lastOrderId());
        }
    }

    static MyOrderActivity openOrders() throws Exception {
        // setup() runs the activity through create, start and resume. The settle afterwards lets
        // the first page of each tab arrive.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
        AppStart.settle();
        return orders;
    }

    /** Tab i's page: 0 all, 1 invoiced, 2 not invoiced. */
    static View page(MyOrderActivity orders, int tab) {
        OrderPagerAdapter pages = (OrderPagerAdapter) ((ViewPager) orders.findViewById(R.id.pager)).getAdapter();
        // Any tab number other than 0 or 1 falls through to the not-invoiced page.
        return (tab == 0 ? pages.getAllOrderFragment() : tab == 1 ? pages.getInvoicedFragment() : pages.getUnbilledFragment()).getView();
    }

    static int rows(View page) {
        // The adapter's count includes the loading footer whenever one is showing.
        return ((RecyclerView) page.findViewById(R.id.recyclerview_myOrder)).getAdapter().getItemCount();
    }

    static void selectTab(TabLayout tabs, int tab) {
        tabs.getTabAt(tab).select();
        // Idling the main looper for a second lets the page switch and any work it posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The list's row at position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // The scroll and the idle let layout bind a holder at this position; without them
        // findViewHolderForAdapterPosition can return null for an off-screen row.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the page's list to its end and drags a finger up there: load more. */
    static void dragUpAtEnd(View page) throws Exception {
        // The finger moves from y 250 to y 50, which is upward and is the direction that loads
        // more.
        dragAtEnd(page, 250, 50);
        AppStart.settle();
    }

    /** Scrolls the page's list to its end and drags a finger there from y to toY; then waits for the pool,
     *  not for the main thread. */
    static void dragAtEnd(View page, float y, float toY) throws Exception {
        RecyclerView list = page.findViewById(R.id.recyclerview_myOrder);
        // The list is scrolled to its last row first, because loading more is triggered at the end
        // of the list.
        row(list, list.getAdapter().getItemCount() - 1);
        View view = page.findViewById(R.id.swipeRefreshView);
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, and the MOVE lies halfway; for 250 to 50, the
        // MOVE is at y 150.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (y + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        // Queues a countdown on the same pool and waits up to 20 seconds for it. The return value
        // of await is ignored, so a timeout does not fail the test here.
        CountDownLatch done = new CountDownLatch(1);
        ThreadPoolUtil.getInstance().execute(done::countDown);
        done.await(20, TimeUnit.SECONDS);
    }

    /** The page pulled down far enough: SwipeRefreshLayout calls its refresh listener. */
    static void pullToRefresh(View page) throws Exception {
        // Reads SwipeRefreshLayout's private mListener and calls onRefresh directly, which is what
        // the widget does after a long enough pull. The field name belongs to the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipeRefreshView))).onRefresh();
        AppStart.settle();
    }

    /** Three tabs, five orders a page, more on a drag at the end; an invoiced order can't be selected; a
     *  pull reloads the first page and leaves select mode. */
    @Test
    public void ordersShowInThreeTabsPagedAndRefreshed() throws Exception {
        long uid = PersonalCenterTest.logIn();
        // Seven orders of five checks each, which gives a total fee of 10.0 per order.
        paidOrders(uid, 5, 5, 5, 5, 5, 5, 5);
        ApplyInvoiceParams invoiced = new ApplyInvoiceParams();
        invoiced.setUid(String.valueOf(uid));
        invoiced.setCompany("Acme Ltd");
        invoiced.setAmount("10.0");
        // One application is made for order 1, for 10.0, the price of one five-check order.
        invoiced.setOrderId("1");
        ApiUtils.getInstance(RuntimeEnvironment.getApplication()).applyInvoice(invoiced);

        MyOrderActivity orders = openOrders();
        TabLayout tabs = orders.findViewById(R.id.tab_layout_id);
        assertEquals(orders.getString(R.string.InvoicedFapiao), tabs.getTabAt(1).getText());
        // All orders: 5 of 7 on page one. Invoiced: 1. Not invoiced: 5 of 6 on page one.
        assertEquals(5, rows(page(orders, 0)));
        assertEquals(1, rows(page(orders, 1)));
        assertEquals(5, rows(page(orders, 2)));
        dragAtEnd(page(orders, 0), 50, 250);   // a finger going down at the end loads no more
        AppStart.settle();
        assertEquals(5, rows(page(orders, 0)));
        // An upward drag first shows 5 rows and the footer, 6 in all. After settling, page two's 2
        // orders replace the footer, giving 7.
        dragAtEnd(page(orders, 0), 250, 50);
        assertEquals(6, rows(page(orders, 0)));   // five and the loading footer: page 2 waits for the UI thread
        AppStart.settle();
        assertEquals(7, rows(page(orders, 0)));

        selectTab(tabs, 1);
        // A long press on an invoiced order does not bring up the invoice button.
        row(page(orders, 1).findViewById(R.id.recyclerview_myOrder), 0).performLongClick();
        assertEquals(View.GONE, orders.findViewById(R.id.btn_invoice).getVisibility());

        selectTab(tabs, 0);
        row(page(orders, 0).findViewById(R.id.recyclerview_myOrder), 1).performLongClick();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.btn_invoice).getVisibility());
        // The refresh reloads only the first page, 5 rows, and leaves select mode, which hides the
        // button again.
        pullToRefresh(page(orders, 0));
        assertEquals(5, rows(page(orders, 0)));
        assertEquals(View.GONE, orders.findViewById(R.id.btn_invoice).getVisibility());
        // Reads RecyclerView's private scroll listener list to check that re-layout did not add a
        // second load-more listener.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);   // one load-more listener, however often the page was laid out
        assertEquals(1, ((List<?>) listeners.get(page(orders, 0).findViewById(R.id.recyclerview_myOrder))).size());
    }

    /** Six paid orders, each with its invoice application (the sixth special, the others normal). */
    static void applications(long uid) {
        // Five orders of 30 checks (60.0 each) and one of 300 checks (600.0).
        paidOrders(uid, 30, 30, 30, 30, 30, 300);
        for (int id = 1; id <= 6; id++) {
            ApplyInvoiceParams apply = new ApplyInvoiceParams();
            apply.setUid(String.valueOf(uid));
            apply.setCompany("Company " + id);
            apply.setAmount(id < 6 ? "60.0" : "600.0");
            // Order ids 1 to 6 are taken to be the six orders created just above. applyType "2"
            // marks the sixth application as special and "1" marks the others as normal.
            apply.setOrderId(String.valueOf(id));
            apply.setApplyType(id < 6 ? "1" : "2");
            ApiUtils.getInstance(RuntimeEnvironment.getApplication()).applyInvoice(apply);
        }
    }

    /** The invoice progress, opened from my orders. */
    static InvoiceScheduleActivity openProgress(MyOrderActivity orders) throws Exception {
        orders.findViewById(R.id.myOrder_invoice_schedule).performClick();
        // The click only records the intent; the helper then builds the activity itself from that
        // intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InvoiceScheduleActivity schedule = Robolectric.buildActivity(InvoiceScheduleActivity.class, next).setup().get();
        AppStart.settle();
        return schedule;
    }

    /** The progress's first tab page: all applications. */
    static View allApplications(InvoiceScheduleActivity schedule) {
        // FragmentPagerAdapter gives its pages the tag "android:switcher:<pager id>:<position>",
        // so position 0 is the all-applications page.
        return schedule.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.invoice_schedule_pager + ":0").getView();
    }

    /** A load-more that fails (server gone) ends its loading state, so a later pull and drag page again:
     *  my orders and the invoice progress. */
    @Test
    public void pagingGoesOnAfterAFailedLoad() throws Exception {
        applications(PersonalCenterTest.logIn());
        MyOrderActivity orders = openOrders();
        View all = page(orders, 0);
        View progress = allApplications(openProgress(orders));
        // With the server stopped, both drags on each page fail. The test checks that a failure
        // does not leave the page stuck in its loading state.
        StandInServer.stop();
        dragUpAtEnd(all);   // page 2 fails
        dragUpAtEnd(all);   // after the failure
        dragUpAtEnd(progress);
        dragUpAtEnd(progress);
        StandInServer.start(StandInServer.DEFAULT_PORT);
        // The restarted server starts with no data, so the orders and applications are seeded
        // again. logIn returns the same uid as before.
        applications(PersonalCenterTest.logIn());   // the restarted server's same uid
        pullToRefresh(all);
        dragUpAtEnd(all);
        assertFalse(((SwipeRefreshView) all.findViewById(R.id.swipeRefreshView)).isLoading());
        // Six items make 5 rows plus 1; with no footer left, the count is 6.
        assertEquals(6, rows(all));
        pullToRefresh(progress);
        dragUpAtEnd(progress);
        assertFalse(((SwipeRefreshView) progress.findViewById(R.id.swipeRefreshView)).isLoading());
        assertEquals(6, rows(progress));
    }

    /** The invoice needs a default title of the account and the type's minimum (special 500, normal 50);
     *  then the selected orders are invoiced together and the tabs reload. */
    @Test
    public void invoiceNeedsADefaultTitleAndTheMinimum() throws Exception {
        long uid = PersonalCenterTest.logIn();
        // Three orders of 10 checks each, 20.0 apiece. Selecting two of them totals 40.0.
        paidOrders(uid, 10, 10, 10);
        MyOrderActivity orders = openOrders();
        selectTab((TabLayout) orders.findViewById(R.id.tab_layout_id), 2);
        RecyclerView list = page(orders, 2).findViewById(R.id.recyclerview_myOrder);
        row(list, 0).performLongClick();
        row(list, 1).performClick();
        orders.findViewById(R.id.btn_invoice).performClick();
        // With no default invoice title for the account, the invoice button only shows this toast.
        assertEquals(orders.getString(R.string.set_default_invoice_info), ShadowToast.getTextOfLatestToast());

        long accountId = PersonalCenterTest.account().getId();
        // The boolean true marks this title as the account's default; setSelected(false) clears it
        // later.
        Invoice special = new Invoice(null, orders.getString(R.string.zhuanpiao), "Acme Ltd", "91330000TAX", "Li Lei",
                "13800000001", "1 Main St", "2 Side St", "0571-1234", "6222", "ICBC", accountId, true, "Zhejiang", "Hangzhou");
        InvoiceDaoHelper.insertInvoice(special);
        InvoiceDaoHelper.insertInvoice(new Invoice(null, orders.getString(R.string.pupiao), "Other", "1", "2", "3", "4",
                null, null, null, null, accountId + 1, true, "5", "6"));   // another account's default
        orders.findViewById(R.id.btn_invoice).performClick();
        // A special invoice needs at least 500, and 40.0 falls short.
        assertEquals(orders.getString(R.string.not_make_special_invoices), ShadowToast.getTextOfLatestToast());

        special.setSelected(false);
        InvoiceDaoHelper.updateInvoice(special);
        // Now the account's default is a normal invoice title, whose minimum is 50; 40.0 is still
        // below it.
        InvoiceDaoHelper.insertInvoice(new Invoice(null, orders.getString(R.string.pupiao), "Acme Ltd", "91330000TAX",
                "Li Lei", "13800000001", "1 Main St", null, null, null, null, accountId, true, "Zhejiang", "Hangzhou"));
        orders.findViewById(R.id.btn_invoice).performClick();
        assertEquals(orders.getString(R.string.not_make_normal_invoices), ShadowToast.getTextOfLatestToast());

        // A third order raises the total to 60.0, which reaches the normal minimum, so the
        // confirmation dialog shows 60.0.
        row(list, 2).performClick();
        orders.findViewById(R.id.btn_invoice).performClick();
        AppStart.settle();
        assertTrue(PersonalCenterTest.text(PersonalCenterTest.dialog(), R.id.invoice_info_message).contains("60.0"));
        PersonalCenterTest.dialog().findViewById(R.id.ok).performClick();
        AppStart.settle();
        assertEquals(orders.getString(R.string.applyInvoiceSuccess), ShadowToast.getTextOfLatestToast());
        // All three orders move to the invoiced tab, the not-invoiced tab is empty, and select
        // mode has ended.
        assertEquals(3, rows(page(orders, 1)));
        assertEquals(0, rows(page(orders, 2)));
        assertEquals(View.GONE, orders.findViewById(R.id.btn_invoice).getVisibility());
    }

    /** Progress in five status tabs, five applications a page; offline, a pull only says so. */
    @Test
    public void invoiceProgressListsTheApplicationsPaged() throws Exception {
        applications(PersonalCenterTest.logIn());
        InvoiceScheduleActivity schedule = openProgress(openOrders());
        assertEquals(5, ((TabLayout) schedule.findViewById(R.id.tab_layout_invoice_schedule)).getTabCount());
        View all = allApplications(schedule);
        assertEquals(5, rows(all));
        dragAtEnd(all, 250, 50);
        // While page two is pending, the count is 5 rows plus the footer. After settling it is
        // still 6, because the one remaining application replaces the footer.
        assertEquals(6, rows(all));   // five and the loading footer: page 2 waits for the UI thread
        AppStart.settle();
        assertEquals(6, rows(all));
        // Row 5 is the sixth application, the special one. Its amount was sent as "600.0" but is
        // shown as "600".
        View last = row((RecyclerView) all.findViewById(R.id.recyclerview_myOrder), 5);
        assertEquals(schedule.getString(R.string.zhuanpiao), PersonalCenterTest.text(last, R.id.tv_schedule_apply_type));
        assertEquals("Company 6", PersonalCenterTest.text(last, R.id.tv_schedule_company));
        assertEquals("600", PersonalCenterTest.text(last, R.id.tv_schedule_amount));

        // With no active network, a pull only shows the networkunused toast and leaves the 6 rows
        // as they were.
        shadowOf((ConnectivityManager) schedule.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pullToRefresh(all);
        assertEquals(schedule.getString(R.string.networkunused), ShadowToast.getTextOfLatestToast());
        assertEquals(6, rows(all));
    }
}
