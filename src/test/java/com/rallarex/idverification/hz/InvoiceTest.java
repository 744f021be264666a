/*
 * Exercises invoice titles across the manage and edit screens against the local server, checking
 * rows through InvoiceDaoHelper after each step. Each screen change is followed by taking the next
 * started intent with next and opening it with open. The package-level static helpers lean on
 * OrdersTest.row and on PersonalCenterTest's dialog and logIn.
 */
package com.rallarex.idverification.hz;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.InvoiceInfoEditActivity;
import com.rallarex.idverification.hz.activity.InvoiceInfoManageActivity;
import com.rallarex.idverification.hz.adapter.InvoiceTypePagerAdapter;
import com.rallarex.idverification.hz.greendao.entity.Invoice;
import com.rallarex.idverification.hz.greendao.query.InvoiceDaoHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        // Settling after the server starts lets app start-up reach it before any screen opens.
        AppStart.settle();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        // Checking the target class before building makes a wrong navigation fail here rather than
        // later. Idling one second of main-looper time then runs delayed posts from creation.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    static Intent next() {
        // Robolectric removes the intent it returns, so two calls in a row give two different
        // intents, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Types the values into the form's rows, top to bottom. */
    static void type(RecyclerView form, String... values) {
        // Row i gets values[i], and rows past the end of values are left untouched. For example,
        // type(form, "Acme Ltd") rewrites only row 0.
        for (int i = 0; i < values.length; i++) {
            ((EditText) OrdersTest.row(form, i).findViewById(R.id.et_adapter_invoice_edit)).setText(values[i]);
        }
    }

    static RecyclerView form(InvoiceInfoEditActivity edit, int tab) {
        InvoiceTypePagerAdapter pages = (InvoiceTypePagerAdapter) ((ViewPager) edit.findViewById(R.id.pager_invoice)).getAdapter();
        // Tab 0 gives the first fragment's list and any other value the second's. The fragment
        // must already have a view, so its tab has to have been shown.
        return (tab == 0 ? pages.getFirstFragment() : pages.getSecondFragment()).getView().findViewById(R.id.recyclerView_invoice_edit);
    }

    static void save(InvoiceInfoEditActivity edit) {
        // The handler is called with a null view. The save row is then clicked inside the dialog
        // that opens.
        edit.onInvoiceEditSetClickListener(null);
        shadowOf(Looper.getMainLooper()).idle();
        PersonalCenterTest.dialog().findViewById(R.id.linear_invoice_edit_save).performClick();
    }

    /** Titles are kept per account: the first one added is the default, a tap moves the default (kept on
     *  back), edit rewrites a row and delete removes it. A title without its company is refused. */
    @Test
    public void invoiceTitlesAreAddedDefaultedEditedAndDeleted() throws Exception {
        PersonalCenterTest.logIn();
        long accountId = PersonalCenterTest.account().getId();
        InvoiceInfoManageActivity manage = open(InvoiceInfoManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvoiceInfoManageActivity.class));
        manage.findViewById(R.id.btn_invoice_add).performClick();
        InvoiceInfoEditActivity edit = open(InvoiceInfoEditActivity.class, next());
        type(form(edit, 0), "", "91330000TAX", "Li Lei", "13800000001", "Zhejiang", "Hangzhou", "1 Main St");
        save(edit);
        // An empty first row is refused with the companyNotNull toast. The form stays open, so
        // retyping row 0 and saving again succeeds.
        assertEquals(edit.getString(R.string.companyNotNull), ShadowToast.getTextOfLatestToast());
        type(form(edit, 0), "Acme Ltd");
        save(edit);

        manage = open(InvoiceInfoManageActivity.class, next());
        manage.findViewById(R.id.btn_invoice_add).performClick();
        edit = open(InvoiceInfoEditActivity.class, next());
        ((TabLayout) edit.findViewById(R.id.tabLayout_id_invoice)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(form(edit, 1), "Beta Co", "91440000TAX", "2 Side St", "020-1234", "ICBC", "6222", "Han Mei",
                "13800000002", "Guangdong", "Guangzhou", "3 Park Rd");
        save(edit);

        // With 3 as the first argument the test expects both titles of the account, in the order
        // they were added. The first added is the selected default.
        List<Invoice> titles = InvoiceDaoHelper.queryInvoices(3, String.valueOf(accountId));
        assertEquals(2, titles.size());
        assertEquals(edit.getString(R.string.pupiao), titles.get(0).getInvoiceType());
        assertEquals(edit.getString(R.string.zhuanpiao), titles.get(1).getInvoiceType());
        assertEquals("ICBC", titles.get(1).getOpeningLineName());
        assertTrue(titles.get(0).isSelected());
        assertFalse(titles.get(1).isSelected());

        manage = open(InvoiceInfoManageActivity.class, next());
        RecyclerView list = manage.findViewById(R.id.recyclerView_invoice_manager);
        // Tapping the second row moves the default to it, and the back click is expected to keep
        // that choice.
        OrdersTest.row(list, 1).performClick();
        manage.onInvoiceManagerBackClickListener(null);
        assertEquals("MyOrderActivity", next().getStringExtra("fromFlag"));   // back to the personal centre
        // With 4 as the first argument only one row is expected: the new default, Beta Co.
        titles = InvoiceDaoHelper.queryInvoices(4, String.valueOf(accountId));
        assertEquals(1, titles.size());
        assertEquals("Beta Co", titles.get(0).getInvoiceTitle());

        manage = open(InvoiceInfoManageActivity.class, new Intent(RuntimeEnvironment.getApplication(), InvoiceInfoManageActivity.class));
        list = manage.findViewById(R.id.recyclerView_invoice_manager);
        // The edit link opens the edit screen with sqlOperaFlag "edit". That screen's rows are in
        // recyclerView_invoice_edit1, not in a tab form.
        OrdersTest.row(list, 0).findViewById(R.id.tv_invoice_manage_edit).performClick();
        Intent editIntent = next();
        assertEquals("edit", editIntent.getStringExtra("sqlOperaFlag"));
        edit = open(InvoiceInfoEditActivity.class, editIntent);
        type(edit.findViewById(R.id.recyclerView_invoice_edit1), "Acme Group");
        save(edit);
        assertEquals("Acme Group", InvoiceDaoHelper.queryInvoices(3, String.valueOf(accountId)).get(0).getInvoiceTitle());

        manage = open(InvoiceInfoManageActivity.class, next());
        list = manage.findViewById(R.id.recyclerView_invoice_manager);
        // Delete acts at once, with no reopening: the database and the list adapter both drop to
        // one title.
        OrdersTest.row(list, 0).findViewById(R.id.tv_invoice_manage_delete).performClick();
        titles = InvoiceDaoHelper.queryInvoices(3, String.valueOf(accountId));
        assertEquals(1, titles.size());
        assertEquals("Beta Co", titles.get(0).getInvoiceTitle());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
