package com.rallarex.idverification.hz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.RallarexMainActivity;
import com.rallarex.idverification.hz.activity.ResultShowActivity;
import com.rallarex.idverification.hz.activity.ShowDetailsPictureActivity;
import com.rallarex.idverification.hz.constants.Constants;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.entity.Group;
import com.rallarex.idverification.hz.greendao.entity.Idcard;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.greendao.query.GroupDaoHelper;
import com.rallarex.idverification.hz.greendao.query.IdcardDaoHelper;
import com.rallarex.idverification.hz.model.CameraRecogResult;
import com.rallarex.idverification.hz.utils.ApiUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Online identity checks: logged in, paid one at a time, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {
    private static final String PHONE = "13712345678", PASSWORD = "abc12345", MATCH = "一致#照片有效";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        shadowOf(app).grantPermissions(Constants.permissions);
        PreferenceStore.putBoolean(app, "isFirstRallarexMainGuide", false);
        Constants.checkPayPending = false;
        AppStart.settle();
    }

    @After
    public void stop() {
        StandInServer.stop();
    }

    /** Logged in, a group chosen on the main screen is checked card by card (front cut, else face image), then a card
     * chosen on its group's screen; each stores the server's verdict and shows the badge, the remaining count goes down; a
     * selection the remaining checks don't cover is refused. */
    @Test
    public void checkWhenLoggedIn() throws Exception {
        long me = login(3);
        Group trip = group("Trip", 1, me), home = group("Home", 2, me);
        Idcard zhang = card(trip, "张三", "110101199003071233", true), li = card(trip, "李四", "310101198502023458", false);
        Idcard wang = card(home, "王五", "440304197912315677", true);

        RallarexMainActivity main = VerifyTest.<RallarexMainActivity>open(new Intent(app, RallarexMainActivity.class)).get();
        cell(main, 1).performLongClick();
        main.findViewById(R.id.linearLayout2).findViewById(R.id.iv_idverification).performClick();
        AppStart.settle();
        assertEquals(MATCH, verdict(zhang.getId()));
        assertEquals(MATCH, verdict(li.getId()));
        assertNull(verdict(wang.getId()));
        assertEquals(1, StandInServer.checksLeft(PHONE));
        assertEquals(1, AccountDaoHelper.queryAccounts(1, new String[]{}).get(0).getCount());

        cell(main, 0).performClick();
        ShowDetailsPictureActivity details = VerifyTest.<ShowDetailsPictureActivity>open(shadowOf(app).getNextStartedActivity()).get();
        cell(details, 0).performLongClick();
        details.findViewById(R.id.ItemLong_idverification).performClick();
        AppStart.settle();
        assertEquals(MATCH, verdict(wang.getId()));
        assertEquals(View.VISIBLE, cell(details, 0).findViewById(R.id.iv_idverification).getVisibility());
        assertEquals(0, StandInServer.checksLeft(PHONE));
        assertEquals(0, AccountDaoHelper.queryAccounts(1, new String[]{}).get(0).getCount());

        cell(details, 0).performLongClick();
        details.findViewById(R.id.ItemLong_idverification).performClick();
        AppStart.settle();
        assertEquals(app.getString(R.string.prompt), ShadowToast.getTextOfLatestToast());
    }

    /** Logged in, offline, the check button with no card chosen on a group's screen checks nothing and shows nothing. */
    @Test
    public void checkWithNothingChosenOffline() throws Exception {
        card(group("Trip", 1, login(1)), "张三", "110101199003071233", true);
        RallarexMainActivity main = VerifyTest.<RallarexMainActivity>open(new Intent(app, RallarexMainActivity.class)).get();
        cell(main, 0).performClick();
        ShowDetailsPictureActivity details = VerifyTest.<ShowDetailsPictureActivity>open(shadowOf(app).getNextStartedActivity()).get();
        cell(details, 0).performLongClick();
        cell(details, 0).performClick();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        details.findViewById(R.id.ItemLong_idverification).performClick();
        AppStart.settle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, StandInServer.checksLeft(PHONE));
    }

    /** Not logged in, only one card at a time is paid for: WeChat on the main screen, Alipay on its group's screen,
     * WeChat on the result screen opened from that card while its payment still waits. Unpaid, coming back checks nothing;
     * once paid, coming back checks the card (stored on it) and the result screen shows the result. */
    @Test
    public void payForOneCheck() throws Exception {
        Idcard zhang = card(group("Trip", 1, 0), "张三", "110101199003071233", true);
        Idcard li = card(group("Home", 2, 0), "李四", "310101198502023458", false);
        ActivityController<RallarexMainActivity> main = open(new Intent(app, RallarexMainActivity.class));
        View check = main.get().findViewById(R.id.linearLayout2).findViewById(R.id.iv_idverification);
        cell(main.get(), 1).performLongClick();
        cell(main.get(), 0).performClick();
        check.performClick();
        assertEquals(app.getString(R.string.noSupport_idVerification), ShadowToast.getTextOfLatestToast());
        cell(main.get(), 0).performClick();
        check.performClick();
        pay(main.get(), R.id.linearLayout_wechat);
        comeBack(main, null);
        assertNull(verdict(zhang.getId()));
        StandInServer.markPaymentMade();
        comeBack(main, () -> verdict(zhang.getId()) != null);
        assertEquals(MATCH, verdict(zhang.getId()));
        assertNull(verdict(li.getId()));

        cell(main.get(), 0).performClick();
        ActivityController<ShowDetailsPictureActivity> details = open(shadowOf(app).getNextStartedActivity());
        cell(details.get(), 0).performLongClick();
        details.get().findViewById(R.id.ItemLong_idverification).performClick();
        pay(details.get(), R.id.linearLayout_zhifubao);
        comeBack(details, null);
        assertNull(verdict(li.getId()));

        cell(details.get(), 0).performClick();
        ActivityController<ResultShowActivity> result = open(shadowOf(app).getNextStartedActivity());
        result.get().findViewById(R.id.btn_result_show_set).performClick();
        dialog(result.get()).findViewById(R.id.linear_idVerification_function).performClick();
        pay(result.get(), R.id.linearLayout_wechat);
        StandInServer.markPaymentMade();
        comeBack(result, () -> MATCH.equals(field(result.get(), 8).getText().toString()) && verdict(li.getId()) != null);
        assertEquals(MATCH, verdict(li.getId()));
        assertEquals(MATCH, field(result.get(), 8).getText().toString());
    }

    /** On the result screen, a one-character name and a wrong check digit are refused before anything is sent; with
     * no network, or when the server refuses the stored login, nothing is checked; then the check runs, shows its result and
     * the saved card keeps it. */
    @Test
    public void errorPathsThenCheck() throws Exception {
        login(1);
        ResultShowActivity result = result("王", "440304197912315678").get();
        View check = result.findViewById(R.id.btn_show_result_idVerification);
        check.performClick();
        assertEquals(app.getString(R.string.name_format_error), ShadowToast.getTextOfLatestToast());
        field(result, 0).setText("王五");
        check.performClick();
        assertEquals(app.getString(R.string.phoneNumber_format_error), ShadowToast.getTextOfLatestToast());
        field(result, 1).setText("440304197912315677");

        offlineCheckSaysNoNetwork(check);
        PreferenceStore.putString(app, "accountPassword", "changed1");
        check.performClick();
        AppStart.settle();
        assertEquals(app.getString(R.string.prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(1, StandInServer.checksLeft(PHONE));

        PreferenceStore.putString(app, "accountPassword", PASSWORD);
        check.performClick();
        AppStart.settle();
        assertEquals(MATCH, field(result, 8).getText().toString());
        assertEquals(0, StandInServer.checksLeft(PHONE));
        assertEquals(0, AccountDaoHelper.queryAccounts(1, new String[]{}).get(0).getCount());
        result.findViewById(R.id.btn_result_show_save).performClick();
        assertEquals(MATCH, verdict(1));
    }

    /** Logged in on the main screen: offline with nothing selected, the check says there is no network (no progress was
     * shown to close); when the check's request gets no answer, the card stays unchecked, so it can be checked again. */
    @Test
    public void failedChecksLeaveTheCardUnchecked() throws Exception {
        long me = login(1);
        Idcard zhang = card(group("Trip", 1, me), "张三", "110101199003071233", true);
        RallarexMainActivity main = VerifyTest.<RallarexMainActivity>open(new Intent(app, RallarexMainActivity.class)).get();
        View check = main.findViewById(R.id.linearLayout2).findViewById(R.id.iv_idverification);
        cell(main, 0).performLongClick();
        cell(main, 0).performClick();
        offlineCheckSaysNoNetwork(check);

        cell(main, 0).performClick();
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // the check's request finds nothing listening
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(uri.getPath().endsWith("verifyIdentityWithOrder")
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 9)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            check.performClick();
            AppStart.settle();
        } finally {
            ProxySelector.setDefault(direct);
        }
        assertEquals(List.of("0"), Cards.column("SELECT IS_CHECK_SUCCESS FROM IDCARD WHERE _id = ?", zhang.getId()));
    }

    /** With no network, a tap on check says so; the network is back after. */
    private void offlineCheckSaysNoNetwork(View check) throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        check.performClick();
        AppStart.settle();
        assertEquals(app.getString(R.string.networkunused), ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);
    }

    /** An account registered on the server with the given checks, stored and remembered as logged in; its row id. */
    private long login(int checks) {
        String flag = ApiUtils.getInstance(app).sendSms(PHONE, "3").getData().flag;
        long uid = ApiUtils.getInstance(app).register(PHONE, PASSWORD, "", StandInServer.lastSmsCode(PHONE), flag).getData().getUid();
        StandInServer.grantChecks(PHONE, checks);
        Account account = new Account(null, PHONE, PASSWORD, PHONE, null, null, 1, null, 0, checks, 0, null, null, uid);
        AccountDaoHelper.insertAccount(account);
        PreferenceStore.putString(app, "account", PHONE);
        PreferenceStore.putString(app, "accountPassword", PASSWORD);
        return account.getId();
    }

    private static Group group(String name, int order, long accountId) {
        Group group = new Group(null, name, "2024-05-01", order, "", accountId, 0L);
        GroupDaoHelper.insertGroup(group);
        return group;
    }

    /** A recognised front side: its cut image (originalHeadFace) when front, else only a face photo (originalHeader); small real JPEGs. */
    private Idcard card(Group group, String name, String number, boolean front) throws Exception {
        String image = jpeg(number + (front ? "_front" : "_face"));
        Idcard card = new Idcard(null, name, name, "男", "汉", "19900307", "北京市东城区", number, "", "", null, null, null, null,
                front ? image : "", "", null, front ? "" : image, 1, "2024-05-01", false, group.getId(), image, null);
        IdcardDaoHelper.insertIdcard(card);
        return card;
    }

    private String jpeg(String name) throws Exception {
        File file = new File(app.getFilesDir(), "IdVerification/" + name + ".jpg");
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(32, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    /** The stored result text of a card marked verified, read from its row; null while it is unchecked. */
    private static String verdict(long card) {
        Cursor row = RecycleApplication.getDaoSession().getDatabase().rawQuery(
                "SELECT IS_CHECK_SUCCESS, ID_VERIFICATION__CONTENT FROM IDCARD WHERE _id = ?", new String[]{String.valueOf(card)});
        row.moveToFirst();
        String verdict = row.getInt(0) == 1 ? row.getString(1) : null;
        row.close();
        return verdict;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        ActivityController<T> screen = (ActivityController<T>) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        AppStart.settle();
        return screen;
    }

    /** The result screen as the camera opens it from the main screen, with both sides' fields (the back ones empty). */
    private ActivityController<ResultShowActivity> result(String name, String number) throws Exception {
        CameraRecogResult recognised = new CameraRecogResult();
        recognised.setIdcardHeaderPath(jpeg(number + "_cut"));
        recognised.setIdcardHeaderGetFieldName(new String[]{"", "姓名", "性别", "民族", "出生", "住址", "公民身份号码"});
        recognised.setIdcardHeaderGetRecogResult(new String[]{"", name, "男", "汉", "19900307", "北京市东城区", number});
        recognised.setIdcardNationalGetFieldName(new String[]{"", "签发机关", "有效期限"});
        recognised.setIdcardNationalGetRecogResult(new String[]{"", "", ""});
        ShowDetailsPictureActivity.sourceFlag = 0; // as the main screen's camera button sets it
        return open(new Intent(app, ResultShowActivity.class).putExtra("cameraRecogResult", recognised)
                .putExtra("fromFlag", "fromRallarexMainActivity"));
    }

    /** The edit box of the result screen's field at position (0 name, 1 ID number, 8 the check's result). */
    private static EditText field(Activity result, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = result.findViewById(R.id.recyclerview_show_idcardinfos);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_info_value);
    }

    /** The view of the dialog the screen showed last. */
    private static View dialog(FragmentActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    /** In the screen's pay dialog, picks the method (its row) and pays; returns once the payment waits in the wallet. */
    private static void pay(FragmentActivity screen, int method) throws Exception {
        View dialog = dialog(screen);
        dialog.findViewById(method).performClick();
        dialog.findViewById(R.id.btn_idVerification_now).performClick();
        AppStart.settle();
        Thread.sleep(1500);
    }

    /** The user comes back from the wallet to the screen; waits until the check is done (null: a second for nothing). */
    private static void comeBack(ActivityController<?> screen, BooleanSupplier done) throws Exception {
        screen.pause().stop().restart().resume();
        for (int i = 0; i < (done == null ? 10 : 100) && (done == null || !done.getAsBoolean()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The laid-out cell at position of the screen's grid. */
    private static View cell(Activity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recycle);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 2000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
