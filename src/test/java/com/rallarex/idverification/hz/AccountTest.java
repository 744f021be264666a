package com.rallarex.idverification.hz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.GetBackPasswordActivity;
import com.rallarex.idverification.hz.activity.LoginActivity;
import com.rallarex.idverification.hz.activity.RallarexMainActivity;
import com.rallarex.idverification.hz.activity.RallarexRegisterActivity;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.utils.ApiUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in (online, offline, visitor, legal notice), auto-login at start, recover password, VIP activation. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        AppStart.settle();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** "Get code" sends an SMS and counts down; a wrong code shows the server's error; the right one registers. */
    @Test
    public void registerWithSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onRegisterButtonClick(null);
        Activity register = open(shadowOf(app).getNextStartedActivity());
        type(register, R.id.register_phoneNum, "13712345678");
        register.findViewById(R.id.identifyingCodeButton).performClick();
        AppStart.settle();
        assertEquals(app.getString(R.string.identifyingSend2), ShadowToast.getTextOfLatestToast());
        TextView getCode = register.findViewById(R.id.identifyingCodeButton);
        PersonalCenterTest.await(() -> !getCode.isEnabled());   // the countdown ticks on a thread of its own
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith(app.getString(R.string.identifyingSend) + "11"));
        String code = StandInServer.lastSmsCode("13712345678");

        type(register, R.id.set_password, "abc12345");
        type(register, R.id.confirm_password, "abc12345");
        type(register, R.id.input_email, "a@b.cn");
        type(register, R.id.input_code, "0" + code);
        clickRegister(register);
        assertEquals(null, AppStart.settle());
        assertEquals(app.getString(R.string.identifyingCodeError), ShadowToast.getTextOfLatestToast());

        type(register, R.id.input_code, code);
        clickRegister(register);
        assertEquals(LoginActivity.class.getName(), AppStart.settle().getComponent().getClassName());
        assertEquals(app.getString(R.string.registerSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ApiUtils.getInstance(app).login("13712345678", "abc12345").getCode());
    }

    /** Two quick taps on "get code" leave one countdown, which ends with the screen. */
    @Test
    public void registerCodeTappedTwice() throws Exception {
        ActivityController<RallarexRegisterActivity> register = Robolectric.buildActivity(RallarexRegisterActivity.class).setup();
        type(register.get(), R.id.register_phoneNum, "13712345678");
        assertFalse(countdownOutlivesScreen(register, R.id.identifyingCodeButton));
    }

    /** The phone field lies below the action bar; phone and password rules show field errors; an online login stores prefs and the Account row and opens Main; offline the local row decides. */
    @Test
    public void logInOnlineThenOffline() throws Exception {
        serverUser("13712345678", "abc12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.mPhoneNumView);
        EditText password = login.findViewById(R.id.password);
        View bar = login.findViewById(R.id.action_bar_container);
        int[] fieldAt = new int[2];
        int[] barAt = new int[2];
        phone.getLocationInWindow(fieldAt);
        bar.getLocationInWindow(barAt);
        assertTrue(fieldAt[1] >= barAt[1] + bar.getHeight());
        phone.setText("23712345678");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(app.getString(R.string.error_invalid_email), phone.getError().toString());
        phone.setText("13712345678");
        password.setText("abcdefgh");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(app.getString(R.string.error1_invalid_password), password.getError().toString());
        password.setText("abc123");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(app.getString(R.string.error_invalid_password), password.getError().toString());

        password.setText("abc12345");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(RallarexMainActivity.class.getName(), settleLogin().getComponent().getClassName());
        assertEquals("13712345678", PreferenceStore.getString(app, "account", ""));
        assertEquals("abc12345", PreferenceStore.getString(app, "accountPassword", ""));
        List<Account> rows = AccountDaoHelper.loadAllAccounts();
        assertEquals(1, rows.size());
        assertEquals("abc12345", rows.get(0).getCode());
        assertEquals(10001L, (long) rows.get(0).getParentId());

        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.password)).setText("abc99999");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(null, settleLogin());
        assertEquals(app.getString(R.string.error_incorrect_password), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.password)).setText("abc12345");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(RallarexMainActivity.class.getName(), settleLogin().getComponent().getClassName());
        assertEquals(app.getString(R.string.networkunused), ShadowToast.getTextOfLatestToast());
    }

    /** With two stored accounts, the second signs in against its own row: no second row is added. */
    @Test
    public void logInWithSecondStoredAccount() throws Exception {
        serverUser("13712345678", "abc12345");
        serverUser("13812345678", "abc12345");
        AccountDaoHelper.insertAccount(new Account(null, "13712345678", "abc12345", null, null, null, 1, null, 0, 0, 0, null, null, 10001L));
        AccountDaoHelper.insertAccount(new Account(null, "13812345678", "abc12345", null, null, null, 1, null, 0, 0, 0, null, null, 10002L));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mPhoneNumView, "13812345678");
        type(login, R.id.password, "abc12345");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(RallarexMainActivity.class.getName(), settleLogin().getComponent().getClassName());
        assertEquals(2, AccountDaoHelper.loadAllAccounts().size());
    }

    /** The legal notice opens and back closes it (a second back would exit the process); Visitor opens Main with no account. */
    @Test
    public void legalNoticeAndVisitor() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.disclaimerButton).performClick();
        PopupWindow notice = shadowOf(app).getLatestPopupWindow();
        assertTrue(notice.isShowing());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(notice.isShowing());
        assertEquals(app.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());

        login.onVisitorsLoginClick(null);
        assertEquals(RallarexMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PreferenceStore.getString(app, "account", ""));
    }

    /** After login VipHelper asks for an upgrade: unpaid, the server refuses and the account stays normal; a paid VIP keeps its days. */
    @Test
    public void vipActivationAfterLogin() throws Exception {
        serverUser("13712345678", "abc12345");
        serverUser("13812345678", "abc12345");
        StandInServer.makeVip("13812345678", 30);
        for (String phone : new String[]{"13712345678", "13812345678"}) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.mPhoneNumView, phone);
            type(login, R.id.password, "abc12345");
            login.findViewById(R.id.sign_in_button).performClick();
            assertEquals(RallarexMainActivity.class.getName(), settleLogin().getComponent().getClassName());
        }
        assertEquals(1, ApiUtils.getInstance(app).getUserInfo("13712345678").getData().getMobileUserType());
        assertEquals(-1, StandInServer.lastOrderId());
        List<Account> rows = AccountDaoHelper.loadAllAccounts();
        assertEquals(1, rows.get(0).getLevel());
        assertEquals(0, rows.get(0).getStatus());
        assertEquals(2, rows.get(1).getLevel());
        assertEquals(30, rows.get(1).getStatus());
    }

    /** After login the VIP price list request fails: nothing is activated, the account stays as stored and Main opens. */
    @Test
    public void failedPriceListActivatesNothing() throws Exception {
        assertEquals(0, logInWithVipCallDropped("getVipPriceList", null));
    }

    /** The server activates the VIP, then the account lookup fails: the stored account is left unchanged and Main opens. */
    @Test
    public void failedLookupAfterActivationLeavesTheAccount() throws Exception {
        assertEquals(0, logInWithVipCallDropped("upgradeVip", "{\"code\":0,\"msg\":\"成功\"}"));
    }

    /** Logs in (Main must open) while the backend drops every call from method on (see droppingFrom); the stored status. */
    private static int logInWithVipCallDropped(String method, String reply) throws Exception {
        HttpServer backend = droppingFrom(method, reply);
        try {
            serverUser("13712345678", "abc12345");
            assertEquals(RallarexMainActivity.class.getName(), logIn("13712345678").getComponent().getClassName());
        } finally {
            backend.stop(0);
        }
        return AccountDaoHelper.loadAllAccounts().get(0).getStatus();
    }

    /** Stored credentials matching the local row: Welcome refreshes VIP days and checks, then opens Main; a stale password opens Login. */
    @Test
    public void autoLoginAtStart() throws Exception {
        serverUser("13712345678", "abc12345");
        StandInServer.makeVip("13712345678", 30);
        StandInServer.grantChecks("13712345678", 5);
        AccountDaoHelper.insertAccount(new Account(null, "13712345678", "abc12345", null, null, null, 1, null, 0, 0, 0, null, null, 10001L));
        PreferenceStore.putBoolean(app, "isFirst", false);
        PreferenceStore.putString(app, "account", "13712345678");
        PreferenceStore.putString(app, "accountPassword", "abc99999");
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(start);
        assertEquals(LoginActivity.class.getName(), AppStart.settle().getComponent().getClassName());

        PreferenceStore.putString(app, "accountPassword", "abc12345");
        open(start);
        assertEquals(RallarexMainActivity.class.getName(), AppStart.settle().getComponent().getClassName());
        Account row = AccountDaoHelper.loadAllAccounts().get(0);
        assertEquals(30, row.getStatus());
        assertEquals(5, row.getCount());

        // an expired VIP is downgraded on the server and in the local row
        StandInServer.makeVip("13712345678", -2);
        row.setLevel(2);
        AccountDaoHelper.updateAccount(row);
        open(start);
        assertEquals(RallarexMainActivity.class.getName(), AppStart.settle().getComponent().getClassName());
        assertEquals(1, AccountDaoHelper.loadAllAccounts().get(0).getLevel());
    }

    /** With the server unreachable, the start leaves the stored row as it was and auto-login opens Main. */
    @Test
    public void autoLoginWithServerDown() throws Exception {
        AccountDaoHelper.insertAccount(new Account(null, "13712345678", "abc12345", null, null, null, 2, null, 30, 5, 0, null, null, 10001L));
        PreferenceStore.putBoolean(app, "isFirst", false);
        PreferenceStore.putString(app, "account", "13712345678");
        PreferenceStore.putString(app, "accountPassword", "abc12345");
        StandInServer.stop();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(RallarexMainActivity.class.getName(), AppStart.settle().getComponent().getClassName());
        Account row = AccountDaoHelper.loadAllAccounts().get(0);
        assertEquals(30, row.getStatus());
        assertEquals(5, row.getCount());
    }

    /** An expired VIP stored in the prefs with no local row yet: the start downgrades it and stores the row, and no thread dies. */
    @Test
    public void expiredVipWithoutLocalRow() throws Exception {
        serverUser("13712345678", "abc12345");
        StandInServer.makeVip("13712345678", -2);
        PreferenceStore.putBoolean(app, "isFirst", false);
        PreferenceStore.putString(app, "account", "13712345678");
        PreferenceStore.putString(app, "accountPassword", "abc12345");
        final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            assertEquals(RallarexMainActivity.class.getName(), AppStart.settle().getComponent().getClassName());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), crashes);
        assertEquals(1, AccountDaoHelper.loadAllAccounts().get(0).getLevel());
    }

    /** A wrong SMS code is refused (one toast); the right one resets the password on the server, locally and in the prefs, and opens Login. */
    @Test
    public void recoverPassword() throws Exception {
        serverUser("13712345678", "abc12345");
        AccountDaoHelper.insertAccount(new Account(null, "13712345678", "abc12345", null, null, null, 1, null, 0, 0, 0, null, null, 10001L));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onGetBackPasswordClick(null);
        GetBackPasswordActivity reset = (GetBackPasswordActivity) open(shadowOf(app).getNextStartedActivity());
        type(reset, R.id.gbp_phoneNum, "13712345678");
        reset.findViewById(R.id.gbp_identifyingCodeButton).performClick();
        AppStart.settle();
        type(reset, R.id.gbp_set_password, "xyz98765");
        type(reset, R.id.gbp_confrim_password, "xyz98765");
        type(reset, R.id.gbp_input_code, "0" + StandInServer.lastSmsCode("13712345678"));
        reset.onResetPasswordClick(null);
        assertEquals(null, AppStart.settle());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.identifyingCodeError), ShadowToast.getTextOfLatestToast());

        type(reset, R.id.gbp_input_code, StandInServer.lastSmsCode("13712345678"));
        reset.onResetPasswordClick(null);
        assertEquals(LoginActivity.class.getName(), AppStart.settle().getComponent().getClassName());
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.passwordResetSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("xyz98765", AccountDaoHelper.loadAllAccounts().get(0).getCode());
        assertEquals("xyz98765", PreferenceStore.getString(app, "accountPassword", ""));
        assertEquals(0, ApiUtils.getInstance(app).login("13712345678", "xyz98765").getCode());
    }

    /** With the server unreachable, a password reset says so (its task crashed on the missing reply). */
    @Test
    public void recoverPasswordServerDown() throws Exception {
        GetBackPasswordActivity reset = Robolectric.buildActivity(GetBackPasswordActivity.class).setup().get();
        type(reset, R.id.gbp_phoneNum, "13712345678");
        type(reset, R.id.gbp_set_password, "xyz98765");
        type(reset, R.id.gbp_confrim_password, "xyz98765");
        type(reset, R.id.gbp_input_code, "123456");
        StandInServer.stop();
        reset.onResetPasswordClick(null);
        assertEquals(null, AppStart.settle());
        assertEquals(app.getString(R.string.serverReturnError), ShadowToast.getTextOfLatestToast());
    }

    /** Taps "get code" twice before its first tick, then leaves the screen; whether a countdown still ticks after. */
    static boolean countdownOutlivesScreen(ActivityController<? extends Activity> screen, int button) throws Exception {
        TextView getCode = screen.get().findViewById(button);
        getCode.performClick();
        getCode.performClick();
        AppStart.settle();
        PersonalCenterTest.await(() -> !getCode.isEnabled());   // the countdown ticks on a thread of its own
        assertFalse(getCode.isEnabled());
        screen.pause().stop().destroy();
        String shown = getCode.getText().toString();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        return !shown.equals(getCode.getText().toString());
    }

    /** Waits for the login task, then for the app's pool and main thread. */
    static Intent settleLogin() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(20, TimeUnit.SECONDS);
        return AppStart.settle();
    }

    /** Logs in from the login screen; the screen the login opens. */
    private static Intent logIn(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mPhoneNumView, phone);
        type(login, R.id.password, "abc12345");
        login.findViewById(R.id.sign_in_button).performClick();
        return settleLogin();
    }

    /**
     * The backend's port, in front of the stand-in server (started afresh on the next port): passes requests on until
     * the one for method, answers it with reply (none: a server error), then fails every later one, as a dropped connection.
     */
    private static HttpServer droppingFrom(String method, String reply) throws Exception {
        int next = StandInServer.DEFAULT_PORT + 1;
        StandInServer.start(next);
        AtomicBoolean dropped = new AtomicBoolean();
        HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StandInServer.DEFAULT_PORT), 0);
        front.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] out = null;
            if (!dropped.get() && !ex.getRequestURI().getPath().endsWith("/" + method)) {
                HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + next + ex.getRequestURI()).openConnection();
                conn.setDoOutput(true);
                conn.getOutputStream().write(body);
                out = conn.getInputStream().readAllBytes();
            } else if (!dropped.getAndSet(true) && reply != null) {
                out = reply.getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(out == null ? 500 : 200, out == null ? -1 : out.length);
            if (out != null) {
                ex.getResponseBody().write(out);
            }
            ex.close();
        });
        front.start();
        return front;
    }

    /** An account on the server, registered through the app's API client. */
    static void serverUser(String phone, String password) {
        String flag = ApiUtils.getInstance(RuntimeEnvironment.getApplication()).sendSms(phone, "3").getData().flag;
        ApiUtils.getInstance(RuntimeEnvironment.getApplication()).register(phone, password, "", StandInServer.lastSmsCode(phone), flag);
    }

    private static void clickRegister(Activity register) {
        ((RallarexRegisterActivity) register).onRegisterButtonClick(null);
    }

    static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
