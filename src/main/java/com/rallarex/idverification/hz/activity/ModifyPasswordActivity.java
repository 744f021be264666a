/*
 * Lets the user change their password. initViews wires a custom action bar and four inputs.
 * onIdentifyingCodeClick asks the server for an SMS code on ThreadPoolUtil's pool and keeps the
 * returned flag. onModifyPasswordClick checks the inputs locally before sending the old password,
 * new password, code and that flag to changePassword. Worker threads report back to the UI thread
 * as Message codes through messageHandler, which either ticks a 120-second resend countdown (code
 * 100) or hands the code to showMessage. On success the stored account row and the saved
 * "accountPassword" preference both take the new password, and the login screen opens.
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

@Route(path = "/hz/activity/ModifyPasswordActivity")
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Button backButton;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText codeInput;

    private EditText confirmPasswordInput;
    private Button identifyingCodeButton;
    /**
     * Single-thread timer that posts tick message 100 once a second; it is replaced on each
     * startCountdown and shut down when the countdown reaches zero or the activity is destroyed.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Holds the flag from the last successful sendSms reply and stays empty until one succeeds; it
     * is passed unchanged to changePassword.
     */
    private String flag = "";
    /**
     * Seconds left before another code may be requested; each tick subtracts one, and at zero it
     * is reset to 120 and the button is re-enabled.
     */
    private int countdown = 120;

    @Override
    public void initViews() {
        super.initViews();
        setNavBarColor(getColorResId("black"));
        ActionBar actionBar = getSupportActionBar();
        // Custom-only display mode hides the default title, so the shared "actionbar" layout
        // supplies both the title text and the back button.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(getLayoutResId("actionbar"));
        TextView title = actionBar.getCustomView().findViewById(getIdResId("btn_actionbar_title"));
        title.setText(getStringResId("modify_password"));
        backButton = actionBar.getCustomView().findViewById(getIdResId("btn_actionbar_back"));
        // Back taps arrive in onClick, which matches on this same btn_actionbar_back id.
        backButton.setOnClickListener(this);
        actionBar.setDisplayShowCustomEnabled(true);
        oldPasswordInput = findViewById(getIdResId("old_password"));
        newPasswordInput = findViewById(getIdResId("new_password"));
        codeInput = findViewById(getIdResId("modify_password_code"));
        confirmPasswordInput = findViewById(getIdResId("confirm_new_password"));
        // This is the button the countdown handler relabels and disables while a code is pending.
        identifyingCodeButton = (Button) findViewById(getIdResId("identifyingCodeButton"));
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_modify_password");
    }

    /**
     * Starts a fresh one-second timer whose first tick fires at once; shutting down any earlier
     * scheduler first keeps two timers from decrementing countdown together, while countdown
     * itself carries over from the earlier run.
     */
    public void startCountdown() {
        if (scheduler != null && !scheduler.isShutdown()) {//停止上次点击留下的定时器
            scheduler.shutdown();
        }
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.what = 100;
                // Ticks run on the scheduler thread, so they go through the Handler to reach the
                // UI thread that owns the button.
                messageHandler.sendMessage(msg);
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    // Message 100 ticks the resend countdown; any other code is shown to the user.
    private Handler messageHandler = new Handler() {
        // With countdown at 120, the first tick makes it 119 and labels the button with the
        // identifyingSend strings around 119; after 120 ticks it reads 0, and the next tick
        // restores the send_code look, resets countdown to 120 and stops the timer.
        public void handleMessage(android.os.Message msg) {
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
                // Other codes come from the worker threads: 111 after a code is sent, 113 when the
                // API call returns null, 301 or 302 for password-rule failures, or a non-zero
                // server code. showMessage turns each into feedback.
                showMessage(msg.what);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Only the action-bar back button is handled; it opens settings, finishes this screen and
        // plays the same slide as the hardware back key.
        if (view.getId() == getIdResId("btn_actionbar_back")) {
            navigateTo("/hz/activity/SetActivity");
            finish();
            overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer and dropping queued tick messages keeps ticks from updating the
        // button once the activity is destroyed.
        if (scheduler != null) {
            if (!scheduler.isShutdown()) {
                scheduler.shutdown();
            }
        }
        if (messageHandler != null) {
            messageHandler.removeMessages(100);
        }
    }

    /**
     * sendSms returns its reply directly, so the request runs on the pool thread; the countdown
     * starts before the request is sent, so the button is disabled at once.
     */
    public void onIdentifyingCodeClick(View view) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                startCountdown();
                String account = PreferenceStore.getString(ModifyPasswordActivity.this, "account", "");
                // The code goes to the number saved under the "account" preference, with request
                // type "5".
                JsonAccount jsonAccount = ApiUtils.getInstance(ModifyPasswordActivity.this).sendSms(account, "5");
                if (jsonAccount != null) {
                    if (jsonAccount.getCode() == 0) {
                        // The flag is kept for onModifyPasswordClick, which sends it back with the
                        // entered code.
                        flag = jsonAccount.getData().flag + "";
                        Message message = new Message();
                        message.what = 111;
                        messageHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        // The server's non-zero code is forwarded as the message code, so
                        // showMessage decides its text.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first press of the back key navigates, because its repeat count is 0; repeats
        // while held and every other key fall through to the default handling.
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
     * Checks run in a fixed order and stop at the first failure with a single toast or message:
     * network, empty old, new, confirm and code fields, password strength, the old password
     * against the saved one, then new equal to confirm. Only when all of them pass is
     * changePassword sent on the pool thread.
     */
    public void onModifyPasswordClick(View view) {
        if (NetworkUtils.isNetworkAvailable(ModifyPasswordActivity.this)) {
            if (!("").equals(oldPasswordInput.getText().toString())) {
                if (!("").equals(newPasswordInput.getText().toString())) {
                    if (!("").equals(confirmPasswordInput.getText().toString())) {
                        if (!("").equals(codeInput.getText().toString())) {
                            // checkPasswordStrength returns 0 for an acceptable password, and all
                            // three entries must score 0.
                            if (LoginActivity.checkPasswordStrength(oldPasswordInput.getText().toString()) == 0 && LoginActivity.checkPasswordStrength(newPasswordInput.getText().toString()) == 0 && LoginActivity.checkPasswordStrength(confirmPasswordInput.getText().toString()) == 0) {
                                // The old password is compared with the value saved under
                                // "accountPassword", so a mismatch shows a toast and no request is
                                // made.
                                if (oldPasswordInput.getText().toString().equals(PreferenceStore.getString(ModifyPasswordActivity.this, "accountPassword", ""))) {
                                    if (newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                String phone = PreferenceStore.getString(ModifyPasswordActivity.this, "account", "");
                                                // The field texts are read again inside the worker,
                                                // and flag is whatever the last successful code
                                                // request stored, or empty if none did.
                                                JsonAccount jsonAccount = ApiUtils.getInstance(ModifyPasswordActivity.this).changePassword(phone, oldPasswordInput.getText().toString(), newPasswordInput.getText().toString(), codeInput.getText().toString(), flag);
                                                if (jsonAccount != null) {
                                                    if (jsonAccount.getCode() == 0) {
                                                        // Takes the first row of a one-row account query and
                                                        // stores the new password in its code field. It then
                                                        // mirrors the password into the "accountPassword"
                                                        // preference, so the local old-password check
                                                        // matches on the next change.
                                                        Account account = AccountDaoHelper.queryAccounts(1, new String[]{}).get(0);
                                                        if (account != null) {
                                                            account.setCode(confirmPasswordInput.getText().toString());
                                                        }
                                                        AccountDaoHelper.updateAccount(account);
                                                        PreferenceStore.putString(ModifyPasswordActivity.this, "accountPassword", confirmPasswordInput.getText().toString());
                                                        // After a successful change the user is sent to the
                                                        // login screen and this screen is finished.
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
                                        Toast toast = Toast.makeText(ModifyPasswordActivity.this, getString(getResources().getIdentifier("passwordnotEqual", "string", getPackageName())), Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                } else {
                                    Toast toast = Toast.makeText(ModifyPasswordActivity.this, getString(getResources().getIdentifier("input_oldpassword_incorrect", "string", getPackageName())), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            } else {
                                // the first of the three passwords that fails the rules
                                int strength = LoginActivity.checkPasswordStrength(oldPasswordInput.getText().toString());
                                // Example: old scores 0 and new scores 2, so strength stays 2 and
                                // message 301 is posted, and the confirm field is never scored. A
                                // score other than 1 or 2 posts nothing.
                                if (strength == 0) {
                                    strength = LoginActivity.checkPasswordStrength(newPasswordInput.getText().toString());
                                }
                                if (strength == 0) {
                                    strength = LoginActivity.checkPasswordStrength(confirmPasswordInput.getText().toString());
                                }
                                // A score of 1 maps to message 302 and a score of 2 maps to 301.
                                if (strength == 1) {
                                    Message message = new Message();
                                    message.what = 302;
                                    messageHandler.sendMessage(message);
                                } else if (strength == 2) {
                                    Message message = new Message();
                                    message.what = 301;
                                    messageHandler.sendMessage(message);
                                }
                            }
                        } else {
                            Toast toast = Toast.makeText(ModifyPasswordActivity.this, getString(getResources().getIdentifier("codenotnull", "string", getPackageName())), Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    } else {
                        Toast toast = Toast.makeText(ModifyPasswordActivity.this, getString(getResources().getIdentifier("confirmnewpasswordnotnull", "string", getPackageName())), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(ModifyPasswordActivity.this, getString(getResources().getIdentifier("newpasswordnotnull", "string", getPackageName())), Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(ModifyPasswordActivity.this, getString(getResources().getIdentifier("oldpasswordnotnull", "string", getPackageName())), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(ModifyPasswordActivity.this, getString(getResources().getIdentifier("networkunused", "string", getPackageName())), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

}
