/*
 * Lets the user move the account to a new phone number. onPhoneIdentifyingCodeClick requests an
 * SMS code of type "4" for the number in the new-phone field and keeps the returned flag.
 * onModifyPhoneClick checks both numbers and the code before calling changeMobile with that flag.
 * Requests run on ThreadPoolUtil's pool and report through messageHandler, which ticks a
 * 120-second resend countdown on code 100 and passes every other code to showMessage. On success
 * the stored account row's name and the "account" preference become the new number, and the login
 * screen opens.
 */
package com.rallarex.idverification.hz.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.model.JsonAccount;
import com.rallarex.idverification.hz.utils.ApiUtils;
import com.rallarex.idverification.hz.utils.NetworkUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Route(path = "/hz/activity/ModifyPhoneNumberActivity")
public class ModifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    private Button backButton;
    private EditText oldPhoneInput;
    private EditText newPhoneInput;
    private EditText codeInput;
    private Button identifyingCodeButton, modifyPhoneButton;
    /**
     * One-second tick timer for the resend countdown; it is replaced on each startCountdown and
     * shut down at zero or in onDestroy.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Holds the flag from the last successful code request and stays empty until one succeeds;
     * changeMobile receives it with the entered code.
     */
    private String flag = "";
    /**
     * Seconds left on the resend countdown; it is reset to 120 when it runs out.
     */
    private int countdown = 120;

    /**
     * Any running timer is shut down before a new one starts so only one timer posts ticks; the
     * first tick fires immediately, and countdown continues from its current value.
     */
    private void startCountdown() {
        if (scheduler != null && !scheduler.isShutdown()) {//停止上次点击留下的定时器
            scheduler.shutdown();
        }
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.what = 100;
                // Ticks cross to the UI thread through the Handler because they fire on the
                // scheduler thread.
                messageHandler.sendMessage(msg);
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    // Message 100 ticks the resend countdown; any other code is shown to the user.
    private Handler messageHandler = new Handler() {
        // Each tick removes one second and shows it on the disabled button, so 120 becomes 119 on
        // the first tick. The tick after countdown reaches 0 restores the send_code button, resets
        // countdown to 120 and stops the timer.
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (countdown > 0) {
                    countdown = (countdown - 1);
                    identifyingCodeButton.setBackgroundResource(getMipmapResId("sended_code"));
                    identifyingCodeButton.setText(getString(getStringResId("identifyingSend")) + countdown + getString(getStringResId("identifyingSend1")));
                    identifyingCodeButton.setEnabled(false);
                } else {
                    countdown = 120;
                    identifyingCodeButton.setBackgroundResource(getMipmapResId("send_code"));
                    identifyingCodeButton.setText(getString(getStringResId("identifyingCode")));
                    identifyingCodeButton.setEnabled(true);
                    if (scheduler != null && !scheduler.isShutdown()) {
                        scheduler.shutdown();
                    }
                }
            } else {
                // Codes 111, 113 and any non-zero server code from the worker threads are passed
                // to showMessage for display.
                showMessage(msg.what);
            }

        }
    };

    @Override
    public void initViews() {
        super.initViews();
        setNavBarColor(getColorResId("black"));
        ActionBar actionBar = getSupportActionBar();
        // Custom-only display mode lets the shared "actionbar" layout supply both the title and
        // the back button.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(getLayoutResId("actionbar"));
        TextView title = actionBar.getCustomView().findViewById(getIdResId("btn_actionbar_title"));
        title.setText(getStringResId("modify_phone"));
        backButton = actionBar.getCustomView().findViewById(getIdResId("btn_actionbar_back"));
        // onClick handles this button by its btn_actionbar_back id.
        backButton.setOnClickListener(this);
        actionBar.setDisplayShowCustomEnabled(true);
        oldPhoneInput = findViewById(getIdResId("old_phone"));
        newPhoneInput = findViewById(getIdResId("new_phone"));
        codeInput = findViewById(getIdResId("modify_phone_code"));
        identifyingCodeButton = (Button) findViewById(getIdResId("phone_identifyingCodeButton"));
        modifyPhoneButton = (Button) findViewById(getIdResId("modifyPhoneButton"));
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_modify_phone");
    }

    @Override
    public void onClick(View view) {
        // The back button opens settings and finishes this screen with the right-to-left slide.
        if (view.getId() == getIdResId("btn_actionbar_back")) {
            navigateTo("/hz/activity/SetActivity");
            finish();
            overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
        }
    }

    @Override
    protected void onDestroy() {
        // Shutting the timer and clearing pending tick messages stops updates to the code button
        // after destruction.
        super.onDestroy();
        if (scheduler != null) {
            if (!scheduler.isShutdown()) {
                scheduler.shutdown();
            }
        }
        if (messageHandler != null) {
            messageHandler.removeMessages(100);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only an unrepeated back press navigates to settings; every other key event uses the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            navigateTo("/hz/activity/SetActivity");
            finish();
            overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Checks stop at the first failure, in this order: network, old number non-empty, old number
     * valid, new number valid, new number non-empty, code non-empty, numbers differ. Only then is
     * changeMobile called on the pool thread.
     */
    public void onModifyPhoneClick(View view) {
        if (NetworkUtils.isNetworkAvailable(ModifyPhoneNumberActivity.this)) {
            if (!("").equals(oldPhoneInput.getText().toString())) {
                if (LoginActivity.isValidPhone(oldPhoneInput.getText().toString())) {
                    if (LoginActivity.isValidPhone(newPhoneInput.getText().toString())) {
                        if (!("").equals(newPhoneInput.getText().toString())) {
                            if (!("").equals(codeInput.getText().toString())) {
                                // Identical old and new numbers are refused with the phoneEqual
                                // toast before any request is made.
                                if (!oldPhoneInput.getText().toString().equals(newPhoneInput.getText().toString())) {
                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            String account = PreferenceStore.getString(ModifyPhoneNumberActivity.this, "account", "");
                                            // changeMobile takes the old number from the input
                                            // field rather than from the stored preference, plus
                                            // the flag kept from the last successful code request.
                                            JsonAccount jsonAccount = ApiUtils.getInstance(ModifyPhoneNumberActivity.this).changeMobile(oldPhoneInput.getText().toString(), newPhoneInput.getText().toString(), codeInput.getText().toString(), flag);
                                            if (jsonAccount != null) {
                                                if (jsonAccount.getCode() == 0) {
                                                    // On success the first account row's name becomes
                                                    // the new number and the row is written back.
                                                    Account modifyAccount = AccountDaoHelper.queryAccounts(1, new String[]{}).get(0);
                                                    if (modifyAccount != null) {
                                                        modifyAccount.setName(newPhoneInput.getText().toString());
                                                    }
                                                    AccountDaoHelper.updateAccount(modifyAccount);
                                                    // Later reads of the "account" preference, such as
                                                    // the code request on the password screen, now
                                                    // return the new number.
                                                    PreferenceStore.putString(ModifyPhoneNumberActivity.this, "account", newPhoneInput.getText().toString());
                                                    // The user is then sent to the login screen and this
                                                    // screen is finished.
                                                    navigateTo("/hz/activity/LoginActivity");
                                                    finish();
                                                    overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
                                                } else {
                                                    Message message = new Message();
                                                    message.what = jsonAccount.getCode();
                                                    messageHandler.sendMessage(message);
                                                }
                                            } else {
                                                Message message = new Message();
                                                message.what = 113;
                                                messageHandler.sendMessage(message);
                                            }
                                        }
                                    };
                                    ThreadPoolUtil.getInstance().execute(r);
                                } else {
                                    Toast toast = Toast.makeText(ModifyPhoneNumberActivity.this, getString(getResources().getIdentifier("phoneEqual", "string", getPackageName())), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            } else {
                                Toast toast = Toast.makeText(ModifyPhoneNumberActivity.this, getString(getResources().getIdentifier("codenotnull", "string", getPackageName())), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(ModifyPhoneNumberActivity.this, getString(getResources().getIdentifier("new_phonenotnull", "string", getPackageName())), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(ModifyPhoneNumberActivity.this, getString(getResources().getIdentifier("new_phone_invalid", "string", getPackageName())), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(ModifyPhoneNumberActivity.this, getString(getResources().getIdentifier("old_phone_invalid", "string", getPackageName())), Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(ModifyPhoneNumberActivity.this, getString(getResources().getIdentifier("old_phonenotnull", "string", getPackageName())), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(ModifyPhoneNumberActivity.this, getString(getResources().getIdentifier("networkunused", "string", getPackageName())), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * The countdown starts on the pool thread before sendSms is called, so the button is locked
     * even if the request fails.
     */
    public void onPhoneIdentifyingCodeClick(View view) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                startCountdown();
                String phone = "";
                // An empty new-phone field leaves phone empty; the request is still sent.
                if (newPhoneInput.getText().toString() != null && !"".equals(newPhoneInput.getText().toString())) {
                    phone = newPhoneInput.getText().toString();
                }
                // The code is requested for the new number being entered, with request type "4".
                JsonAccount jsonAccount = ApiUtils.getInstance(ModifyPhoneNumberActivity.this).sendSms(phone, "4");
                if (jsonAccount != null) {
                    if (jsonAccount.getCode() == 0) {
                        // Keeps the reply's flag for onModifyPhoneClick, then posts 111 so
                        // showMessage reports that the code was sent.
                        flag = jsonAccount.getData().flag + "";
                        Message message = new Message();
                        message.what = 111;
                        messageHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        // A non-zero server code goes straight to showMessage, and a null reply is
                        // reported as 113.
                        message.what = jsonAccount.getCode();
                        messageHandler.sendMessage(message);
                    }
                } else {
                    Message message = new Message();
                    message.what = 113;
                    messageHandler.sendMessage(message);
                }
            }
        };
        ThreadPoolUtil.getInstance().execute(r);
    }
}
