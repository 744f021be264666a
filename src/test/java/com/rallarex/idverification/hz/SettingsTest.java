/*
 * Drives the settings screen and the change-password and change-phone screens it opens, with
 * Robolectric against a server started for each test. Each test checks toasts, the next started
 * activity, the local Account row and the "account" and "accountPassword" preferences. setUp puts
 * one logged-in account in three places (server, database, prefs) so every change can be checked
 * in each of them, and tearDown stops the server. Each step opens a fresh SetActivity and clicks a
 * row by adapter position, calling AppStart.settle after actions whose effects are checked later.
 * The open and type helpers are shared with AccountTest.
 */
package com.rallarex.idverification.hz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.LoginActivity;
import com.rallarex.idverification.hz.activity.ModifyPasswordActivity;
import com.rallarex.idverification.hz.activity.ModifyPhoneNumberActivity;
import com.rallarex.idverification.hz.activity.SetActivity;
import com.rallarex.idverification.hz.activity.WaterMarkActivity;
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

import backend.StandInServer;

import static com.rallarex.idverification.hz.AccountTest.open;
import static com.rallarex.idverification.hz.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Settings entries and log out; change password and change phone, opened from the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The logged-in number; changePhone moves the account from it to 13812345678.
     */
    private static final String PHONE = "13712345678";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A logged-in account: on the server, in the local database and in the prefs. */
    @Before
    public void setUp() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        AppStart.settle();
        AccountTest.serverUser(PHONE, "abc12345");
        // In this row the phone is the field that getName returns and the password is the field
        // that getCode returns, as the later assertions read them.
        AccountDaoHelper.insertAccount(new Account(null, PHONE, "abc12345", null, null, null, 1, null, 0, 0, 0, null, null, 10001L));
        // These two keys are what log out empties and what the password and phone changes rewrite.
        PreferenceStore.putString(app, "account", PHONE);
        PreferenceStore.putString(app, "accountPassword", "abc12345");
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** Logged out, the password entry asks to log in; logged in, the entries open their screens and log out clears the credentials. */
    @Test
    public void settingsEntriesAndLogOut() throws Exception {
        // With an empty account the settings treat the user as logged out, so row 0 only toasts
        // prompt4 and starts no screen.
        PreferenceStore.putString(app, "account", "");
        clickEntry(openSettings(), 0);
        assertEquals(app.getString(R.string.prompt4), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        PreferenceStore.putString(app, "account", PHONE);
        // Rows 0, 1 and 2 open these screens in this order. Each pass opens a new settings screen,
        // so the next started activity comes from that pass's click.
        Class<?>[] screens = {ModifyPasswordActivity.class, ModifyPhoneNumberActivity.class, WaterMarkActivity.class};
        for (int i = 0; i < screens.length; i++) {
            clickEntry(openSettings(), i);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // Row 3 is log out: after settle its dialog is the latest one, and its exit entry leads to
        // the login screen.
        clickEntry(openSettings(), 3);
        AppStart.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout_exit).performClick();
        assertEquals(LoginActivity.class.getName(), AppStart.settle().getComponent().getClassName());
        // The default "x" tells a key set to "" apart from a missing key: the credentials are
        // overwritten with empty strings.
        assertEquals("", PreferenceStore.getString(app, "account", "x"));
        assertEquals("", PreferenceStore.getString(app, "accountPassword", "x"));
    }

    /** A weak new password and a wrong old password are refused; with the SMS code the password changes on the server, locally and in the prefs. */
    @Test
    public void changePassword() throws Exception {
        clickEntry(openSettings(), 0);
        ModifyPasswordActivity screen = (ModifyPasswordActivity) open(shadowOf(app).getNextStartedActivity());
        // The code is requested first so that the server has one for lastSmsCode to return.
        screen.findViewById(R.id.identifyingCodeButton).performClick();
        AppStart.settle();
        type(screen, R.id.old_password, "abc11111");
        // This new password is refused, while "xyz98765", which also has digits, is accepted.
        type(screen, R.id.new_password, "xyzabcde");
        type(screen, R.id.confirm_new_password, "xyzabcde");
        type(screen, R.id.modify_password_code, StandInServer.lastSmsCode(PHONE));
        screen.onModifyPasswordClick(null);
        AppStart.settle();
        assertEquals(app.getString(R.string.error1_invalid_password), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.new_password, "xyz98765");
        type(screen, R.id.confirm_new_password, "xyz98765");
        screen.onModifyPasswordClick(null);
        // This toast is asserted without settle, so the old-password check takes effect on the
        // click itself.
        assertEquals(app.getString(R.string.input_oldpassword_incorrect), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.old_password, "abc12345");
        screen.onModifyPasswordClick(null);
        assertEquals(LoginActivity.class.getName(), AppStart.settle().getComponent().getClassName());
        assertEquals("xyz98765", AccountDaoHelper.loadAllAccounts().get(0).getCode());
        assertEquals("xyz98765", PreferenceStore.getString(app, "accountPassword", ""));
        // A login code of 0 with the new password shows that the server's copy changed, not only
        // the local one.
        assertEquals(0, ApiUtils.getInstance(app).login(PHONE, "xyz98765").getCode());
    }

    /** The same number twice is refused; with the code sent to the new number the phone changes on the server, locally and in the prefs. */
    @Test
    public void changePhone() throws Exception {
        clickEntry(openSettings(), 1);
        ModifyPhoneNumberActivity screen = (ModifyPhoneNumberActivity) open(shadowOf(app).getNextStartedActivity());
        type(screen, R.id.old_phone, PHONE);
        type(screen, R.id.new_phone, PHONE);
        // The same-number refusal comes before the code is used, so any code passes this step.
        type(screen, R.id.modify_phone_code, "123456");
        screen.onModifyPhoneClick(null);
        assertEquals(app.getString(R.string.phoneEqual), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.new_phone, "13812345678");
        // The code goes to the new number, which is why lastSmsCode reads it for 13812345678.
        screen.findViewById(R.id.phone_identifyingCodeButton).performClick();
        AppStart.settle();
        type(screen, R.id.modify_phone_code, StandInServer.lastSmsCode("13812345678"));
        screen.findViewById(R.id.modifyPhoneButton).performClick();
        assertEquals(LoginActivity.class.getName(), AppStart.settle().getComponent().getClassName());
        assertEquals("13812345678", AccountDaoHelper.loadAllAccounts().get(0).getName());
        assertEquals("13812345678", PreferenceStore.getString(app, "account", ""));
        // The password is unchanged, so the new number logs in with it.
        assertEquals(0, ApiUtils.getInstance(app).login("13812345678", "abc12345").getCode());
    }

    /** Two quick taps on "get code" (change phone, change password) leave one countdown, which ends with the screen. */
    @Test
    public void codeTappedTwice() throws Exception {
        // False means two quick taps left a single countdown that did not outlive its screen.
        assertFalse(AccountTest.countdownOutlivesScreen(Robolectric.buildActivity(ModifyPhoneNumberActivity.class).setup(), R.id.phone_identifyingCodeButton));
        assertFalse(AccountTest.countdownOutlivesScreen(Robolectric.buildActivity(ModifyPasswordActivity.class).setup(), R.id.identifyingCodeButton));
    }

    /** SetActivity as its route opens it (the personal centre's settings entry). */
    private Activity openSettings() {
        return Robolectric.buildActivity(SetActivity.class, new Intent(app, SetActivity.class)).setup().get();
    }

    private static void clickEntry(Activity settings, int position) {
        RecyclerView list = settings.findViewById(R.id.recyclerview_set);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; setup in
        // openSettings lays out the list first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
