/*
 * Tests the personal centre on the main screen's "me" tab, with StandInServer running for each
 * test. It covers the logged-out state, the VIP days and check counts from the server, buying a
 * VIP package and buying checks. The static helpers logIn, account, text, dialog and await are
 * shared with OrdersTest. A payment is only confirmed after StandInServer.markPaymentMade, so the
 * tests poll with await until the account row changes.
 */
package com.rallarex.idverification.hz;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.MyOrderActivity;
import com.rallarex.idverification.hz.activity.RallarexMainActivity;
import com.rallarex.idverification.hz.activity.RallarexRegisterActivity;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.utils.ApiUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
    /**
     * The number that logIn registers; OrdersTest also puts it on its orders.
     */
    static final String MOBILE = "13912345678";

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.permissions);
        AppStart.settle();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Registers MOBILE on the server and stores the login as LoginActivity does (prefs, Account row). */
    static long logIn() {
        Application app = RuntimeEnvironment.getApplication();
        // The SMS request with type "3" returns a flag. Registration then needs that flag and the
        // code the server last sent to MOBILE.
        String flag = ApiUtils.getInstance(app).sendSms(MOBILE, "3").getData().getFlag();
        long uid = ApiUtils.getInstance(app).register(MOBILE, "pass123", "me@example.com",
                StandInServer.lastSmsCode(MOBILE), flag).getData().getUid();
        // The server's uid goes into the Account row's last field, and the preferences mark the
        // account as logged in, so logIn needs the server to be running.
        AccountDaoHelper.insertAccount(new Account(null, MOBILE, "pass123", null, null, null, 1, null, 0, 0, 0, null, null, uid));
        PreferenceStore.putString(app, "account", MOBILE);
        PreferenceStore.putString(app, "accountPassword", "pass123");
        return uid;
    }

    /** The main screen, switched to its "me" tab. */
    static RallarexMainActivity openPersonalCentre() throws Exception {
        RallarexMainActivity main = Robolectric.buildActivity(RallarexMainActivity.class).setup().get();
        // Clicking the "me" tab switches the screen to the personal centre; the settle lets the
        // data it loads arrive.
        main.findViewById(R.id.linearLayout_me).performClick();
        AppStart.settle();
        return main;
    }

    /** Runs the app's threads until done holds (the payment is polled once a second). */
    static void await(BooleanSupplier done) throws Exception {
        // Up to 100 rounds of 200 ms, about 20 seconds, with a settle in each round. The final
        // assert fails the test if done never holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(200);
            AppStart.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    static Account account() {
        // Returns the first row of the query; each test here inserts a single account.
        return AccountDaoHelper.queryAccounts(1, new String[]{}).get(0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Logged out, the centre links to registration and refuses a purchase; logged in, it shows the
     *  server's VIP days and checks, shows its guide once, and its menu opens my orders, which returns here. */
    @Test
    public void personalCentreShowsTheServersCountsAndOpensItsScreens() throws Exception {
        RallarexMainActivity main = openPersonalCentre();
        // Logged out, the centre shows no_login, and a VIP purchase is refused with the prompt2
        // toast.
        assertEquals(main.getString(R.string.no_login), text(main, R.id.tv_account_show));
        main.findViewById(R.id.btn_pay_days).performClick();
        assertEquals(main.getString(R.string.prompt2), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.tv_account_show).performClick();
        // AppStart.settle returns an intent, and its component shows that registration was
        // started.
        assertEquals(RallarexRegisterActivity.class.getName(), AppStart.settle().getComponent().getClassName());

        logIn();
        StandInServer.makeVip(MOBILE, 40);
        StandInServer.grantChecks(MOBILE, 5);
        main = openPersonalCentre();
        assertEquals(MOBILE, text(main, R.id.tv_account_show));
        // The remaining-days and remaining-checks texts hold the server's 40 and 5. The same
        // numbers are stored as the Account's status and count.
        assertEquals("剩余40天", text(main, R.id.tv_DaysRemaining));
        assertEquals("剩余5次", text(main, R.id.tv_NumbersRemaining));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_pay_days).getVisibility());
        assertEquals(40, account().getStatus());
        assertEquals(5, account().getCount());
        // The guide flag is false after the first showing, so the guide is not shown again.
        assertFalse(PreferenceStore.getBoolean(main, "isFirstPersonalCenterGuide", true));

        RecyclerView menu = main.findViewById(R.id.recyclerview_personal_center);
        // Menu position 0 opens my orders. Its back button starts the main screen again with
        // fromFlag set to MyOrderActivity.
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, next).setup().get();
        AppStart.settle();
        orders.findViewById(R.id.btn_myOrder_back).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("MyOrderActivity", next.getStringExtra("fromFlag"));
        main = Robolectric.buildActivity(RallarexMainActivity.class, next).setup().get();
        AppStart.settle();
        assertEquals(MOBILE, text(main, R.id.tv_account_show));
    }

    /** A VIP month: unpaid, nothing changes; paid, the server upgrades and the days are refreshed. A
     *  later dialog confirmed with no package chosen asks for one instead of reusing the last. */
    @Test
    public void buyingVipUpgradesOnlyOncePaid() throws Exception {
        logIn();
        RallarexMainActivity main = openPersonalCentre();
        main.findViewById(R.id.btn_pay_days).performClick();
        AppStart.settle();
        // Confirming with the preselected first package leads to a payment dialog for 30.0.
        dialog().findViewById(R.id.ok_add_folder).performClick();   // first package preselected
        AppStart.settle();
        assertEquals("30.0", text(dialog(), R.id.pay_amount));
        dialog().findViewById(R.id.linearLayout_wechat).performClick();
        dialog().findViewById(R.id.btn_idVerification_now).performClick();
        // The sleep and settle run a few polls while nothing has been paid. Status stays at 0 and
        // lastOrderId is -1, so no order is recorded before payment.
        Thread.sleep(2500);
        AppStart.settle();
        assertEquals(0, account().getStatus());
        assertEquals(-1, StandInServer.lastOrderId());

        // After the payment is marked, the poll upgrades the account to 30 days and the server's
        // order is paid.
        StandInServer.markPaymentMade();
        await(() -> account().getStatus() == 30);
        assertTrue(StandInServer.isOrderPaid(StandInServer.lastOrderId()));
        assertEquals("剩余30天", text(main, R.id.tv_DaysRemaining));

        main.findViewById(R.id.btn_pay_days).performClick();
        AppStart.settle();
        Dialog priceDialog = ShadowDialog.getLatestDialog();
        ListView list = dialog().findViewById(R.id.list_dialog_vipPriceList);
        // Clicking position 0 again unticks the preselected package. Confirming then only shows
        // please_chioce1 and leaves the price dialog as the newest dialog.
        list.performItemClick(null, 0, 0);   // unticks the preselected package
        dialog().findViewById(R.id.ok_add_folder).performClick();
        AppStart.settle();
        assertEquals(main.getString(R.string.please_chioce1), ShadowToast.getTextOfLatestToast());
        assertEquals(priceDialog, ShadowDialog.getLatestDialog());
    }

    /** Checks: a count with a leading zero is refused; 3 checks cost 3 x 2.00; paid by Alipay, the order is
     *  recorded and the count refreshed. */
    @Test
    public void buyingChecksRecordsThePaidOrder() throws Exception {
        logIn();
        RallarexMainActivity main = openPersonalCentre();
        main.findViewById(R.id.btn_pay_numbers).performClick();
        AppStart.settle();
        EditText count = dialog().findViewById(R.id.et_add_folder_message);
        // "03" has a leading zero and is refused with please_put_more_0. "3" is accepted and costs
        // 3 × 2.0 = 6.0.
        count.setText("03");
        dialog().findViewById(R.id.ok_add_folder).performClick();
        assertEquals(main.getString(R.string.please_put_more_0), ShadowToast.getTextOfLatestToast());
        count.setText("3");
        dialog().findViewById(R.id.ok_add_folder).performClick();
        AppStart.settle();
        assertEquals("6.0", text(dialog(), R.id.pay_amount));
        dialog().findViewById(R.id.linearLayout_zhifubao).performClick();
        dialog().findViewById(R.id.btn_idVerification_now).performClick();
        Thread.sleep(2500);
        AppStart.settle();
        // As with the VIP purchase, no order is recorded until the payment is marked.
        assertEquals(-1, StandInServer.lastOrderId());

        StandInServer.markPaymentMade();
        await(() -> account().getCount() == 3);
        assertTrue(StandInServer.isOrderPaid(StandInServer.lastOrderId()));
        // The server's count and the on-screen count both show the 3 checks bought.
        assertEquals(3, StandInServer.checksLeft(MOBILE));
        assertEquals("剩余3次", text(main, R.id.tv_NumbersRemaining));
    }
}
