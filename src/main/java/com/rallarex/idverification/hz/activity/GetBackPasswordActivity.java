/*
 * Lets a user reset a forgotten password by phone: one action requests an SMS code and starts a
 * 120-second resend countdown on the code button, and the other validates the form, submits the
 * new password with the code, and on success updates the locally stored account before returning
 * to the login screen. Both actions run their checks and network calls on a pooled background
 * thread and report every outcome by posting an integer code to messageHandler, which shows it on
 * the main thread. The countdown is driven by a one-thread scheduler that posts a tick to a second
 * handler every second; that handler updates the button and shuts the scheduler down when the
 * count expires, and onDestroy stops both. sessionId is set only by a successful SMS request, so a
 * reset sent before one passes the empty string.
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
import com.rallarex.idverification.hz.utils.NetworkUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;
import com.rallarex.idverification.hz.utils.ApiUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * the activity of getback password
 */
@Route(path = "/hz/activity/GetBackPasswordActivity")
public class GetBackPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Form fields read directly by the background runnables; their text is fetched again at each
     * check rather than cached.
     */
    private EditText phoneNum;
    private EditText setPassword;
    private EditText confirmPassword;
    private EditText inputCode;

    //the button of identifing code
    private Button identifyCodeButton;
    private Button backButton;

    //the message handler
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread because the handler was created there when the activity was
            // constructed; msg.what carries the code the runnables chose: 300 to 305 and 114 for
            // local form checks, 111 and 116 for successful requests, 113 for a null response, or
            // the server's own code for a rejected request.
            showMessage(msg.what);
        }
    };

    //the sessionid for sms
    private String sessionId = "";

    /**
     * Scheduler for the resend countdown; replaced on each startCountdown call and shut down when
     * the count reaches zero or the activity is destroyed.
     */
    private ScheduledExecutorService service;
    /**
     * Seconds left before the code button is enabled again; changed only by handler on the main
     * thread, and reset to 120 when it reaches zero.
     */
    private int countSeconds = 120;

    /**
     * the handler for countdown
     */
    private Handler handler = new Handler() {
        // Each what=100 tick arrives about once a second. Starting from 120, the first tick (sent
        // at once) shows 119, the 120th shows 0, and the 121st restores the button, resets the
        // count to 120 and shuts the scheduler down, so one countdown lasts about two minutes.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 100) {
                if (countSeconds > 0) {
                    countSeconds--;
                    identifyCodeButton.setBackgroundResource(getMipmapResId("sended_code"));
                    identifyCodeButton.setText(getString(getStringResId("identifyingSend")) + countSeconds + getString(getStringResId("identifyingSend1")));
                    // Disabling the button on every tick keeps it from accepting another code
                    // request until the count runs out.
                    identifyCodeButton.setEnabled(false);
                } else {
                    countSeconds = 120;
                    identifyCodeButton.setBackgroundResource(getMipmapResId("send_code"));
                    identifyCodeButton.setText(getString(getStringResId("identifyingCode")));
                    identifyCodeButton.setEnabled(true);
                    // Shutting down here stops further ticks; otherwise the next tick would take
                    // the freshly reset 120 down to 119 and start a new countdown.
                    if (service != null) {
                        if (!service.isShutdown())
                            service.shutdown();
                    }
                }

            }
        }
    };

    @Override
    public void initViews() {
        // Replaces the action bar with a custom layout, finds its title and back button inside
        // that custom view, then binds the form fields from the activity layout, all by resource
        // name through the base class helpers.
        super.initViews();
        setNavBarColor(getColorResId("black"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(getLayoutResId("actionbar"));
        TextView actionbarTitle = (TextView) actionBar.getCustomView().findViewById(getIdResId("btn_actionbar_title"));
        actionbarTitle.setText(getStringResId("getBackPassword_page"));

        backButton = (Button) actionBar.getCustomView().findViewById(getIdResId("btn_actionbar_back"));
        backButton.setOnClickListener(this);

        actionBar.setDisplayShowCustomEnabled(true);

        inputCode = (EditText) findViewById(getIdResId("gbp_input_code"));
        identifyCodeButton = (Button) findViewById(getIdResId("gbp_identifyingCodeButton"));
        phoneNum = (EditText) findViewById(getIdResId("gbp_phoneNum"));
        setPassword = (EditText) findViewById(getIdResId("gbp_set_password"));
        confirmPassword = (EditText) findViewById(getIdResId("gbp_confrim_password"));
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_getback_password");
    }

    /**
     * start countdown
     */
    public void startCountdown() {
        if (service != null && !service.isShutdown()) {//停止上次点击留下的定时器
            service.shutdown();
        }
        // A new one-thread scheduler on each call, with initial delay 0 so the button changes at
        // once and then a tick every 1000 ms. The task only posts to handler, because the button
        // may be changed only on the main thread and this method is called from the pool thread.
        service = Executors.newScheduledThreadPool(1);
        service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                android.os.Message message = new android.os.Message();
                message.what = 100;
                handler.sendMessage(message);
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onClick(View v) {
        // Only the action bar back button is registered with this listener; it opens login,
        // finishes and slides out, the same path as the hardware back key.
        if (v.getId() == getIdResId("btn_actionbar_back")) {
            navigateTo("/hz/activity/LoginActivity");
            this.finish();
            this.overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scheduler and drops any queued tick so that handler does not touch the code
        // button after the activity is gone.
        if (service != null) {
            if (!service.isShutdown())
                service.shutdown();
        }
        if (handler != null) {
            handler.removeMessages(100);
        }
    }

    /**
     * click the button of identifing code
     *
     * @param view
     */
    public void onGbpIdentifyingCodeClick(View view) {
        // Validation and the SMS call run on the pool thread; every branch posts exactly one
        // result code.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                //check fields are null
                if (phoneNum.getText().toString() != null && !phoneNum.getText().toString().equals("")) {
                    if (!LoginActivity.isValidPhone(phoneNum.getText().toString())) {
                        Message message = new Message();
                        message.what = 305;
                        messageHandler.sendMessage(message);
                    } else {
                        //start the countdown
                        startCountdown();
                        //call the api to send sms
                        JsonAccount jsonAccount = ApiUtils.getInstance(GetBackPasswordActivity.this).sendSms(phoneNum.getText().toString(), "2");

                        // The countdown was started before the request, so it keeps running
                        // whether or not the SMS is sent. Success requires code 0 and a message
                        // equal to the localized string named success.
                        if (jsonAccount != null) {
                            if (jsonAccount.getCode() == 0 && jsonAccount.getMsg().equals(getString(getStringResId("success")))) {
                                // Stored as a ready-made string, so a flag of abc becomes sid=abc;
                                // the reset request later passes it unchanged.
                                sessionId = "sid=" + jsonAccount.getData().flag;
                                Message message = new Message();
                                message.what = 111;
                                messageHandler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                // A rejected request forwards the server's code itself as what, so
                                // server codes reach showMessage alongside the local ones.
                                message.what = jsonAccount.getCode();
                                messageHandler.sendMessage(message);
                            }
                        } else {
                            Message message = new Message();
                            message.what = 113;
                            messageHandler.sendMessage(message);
                        }
                    }
                } else {
                    Message message = new Message();
                    message.what = 304;
                    messageHandler.sendMessage(message);
                }
            }
        };
        // Network availability is checked on the main thread before anything is scheduled; when
        // offline nothing runs and a toast shows the string resource named networkunused.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ThreadPoolUtil.getInstance().execute(r);
        } else {
            Toast.makeText(getApplicationContext(), getString(getResources().getIdentifier("networkunused", "string", getPackageName())), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key (repeat count 0) navigates to login;
        // super.onKeyDown still runs for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            navigateTo("/hz/activity/LoginActivity");
            this.finish();
            this.overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * click button of reset password
     *
     * @param view
     */
    public void onResetPasswordClick(View view) {
        // Checks run in this order: phone present, phone format, new password present and strong
        // enough, confirmation present and strong enough, both equal, code present. The first
        // failing check posts its code and stops; for both password fields, strength 1 maps to 302
        // and 2 to 301.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Set only by the forgetPassword call; the shared result dispatch after the nested
                // checks reads it.
                JsonAccount jsonAccount = null;
                //check field is null
                if (phoneNum.getText().toString() != null && !phoneNum.getText().toString().equals("")) {
                    if (!LoginActivity.isValidPhone(phoneNum.getText().toString())) {
                        Message message = new Message();
                        message.what = 305;
                        messageHandler.sendMessage(message);
                    } else {
                        if (setPassword.getText().toString() != null && !setPassword.getText().toString().equals("")) {
                            if (LoginActivity.checkPasswordStrength(setPassword.getText().toString()) == 0) {
                                if (confirmPassword.getText().toString() != null && !confirmPassword.getText().toString().equals("")) {
                                    if (LoginActivity.checkPasswordStrength(confirmPassword.getText().toString()) == 0) {
                                        // Passwords are compared only after both pass the strength
                                        // check, so 300 is posted only when both are otherwise
                                        // acceptable.
                                        if (!confirmPassword.getText().toString().equals(setPassword.getText().toString())) {
                                            Message message = new Message();
                                            message.what = 300;
                                            messageHandler.sendMessage(message);
                                            return;
                                        } else {
                                            if (inputCode.getText().toString() == null || inputCode.getText().toString().equals("")) {
                                                Message message = new Message();
                                                message.what = 114;
                                                messageHandler.sendMessage(message);
                                                return;
                                            } else {
                                                // sessionId is whatever the last successful SMS
                                                // request stored, or empty if none succeeded.
                                                jsonAccount = ApiUtils.getInstance(GetBackPasswordActivity.this).forgetPassword(phoneNum.getText().toString(), setPassword.getText().toString(),
                                                        inputCode.getText().toString(), sessionId);

                                                //the verifdy succeed (null when the request failed, reported below)
                                                if (jsonAccount != null && jsonAccount.getCode() == 0 && jsonAccount.getMsg().equals(getString(getStringResId("success")))) {
                                                    //save to SQLite
                                                    String[] selectionArgs = new String[2];
                                                    // Only the first slot is filled; queryAccounts is
                                                    // called with 1 and the second slot left null.
                                                    selectionArgs[0] = phoneNum.getText().toString();
                                                    List<Account> accounts = AccountDaoHelper.queryAccounts(1, selectionArgs);
                                                    // Only an existing local account for this phone is
                                                    // updated; if none matches, nothing is stored but
                                                    // the screen still returns to login.
                                                    if (accounts != null && accounts.size() > 0) {
                                                        Account account = accounts.get(0);
                                                        // The new password is written through setCode and
                                                        // also saved under the accountPassword preference
                                                        // key.
                                                        account.setCode(setPassword.getText().toString());
                                                        AccountDaoHelper.updateAccount(account);
                                                        PreferenceStore.putString(GetBackPasswordActivity.this, "accountPassword", setPassword.getText().toString());
                                                    }
                                                    // After navigating, the runnable continues to the
                                                    // dispatch below, which posts 116 for the same
                                                    // successful reply.
                                                    navigateTo("/hz/activity/LoginActivity");
                                                    finish();
                                                    overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
                                                }
                                            }
                                        }
                                    } else if (LoginActivity.checkPasswordStrength(confirmPassword.getText().toString()) == 1) {
                                        Message message = new Message();
                                        message.what = 302;
                                        messageHandler.sendMessage(message);
                                        return;
                                    } else if (LoginActivity.checkPasswordStrength(confirmPassword.getText().toString()) == 2) {
                                        Message message = new Message();
                                        message.what = 301;
                                        messageHandler.sendMessage(message);
                                        return;
                                    }
                                } else {
                                    Message message = new Message();
                                    message.what = 303;
                                    messageHandler.sendMessage(message);
                                    return;
                                }
                            } else if (LoginActivity.checkPasswordStrength(setPassword.getText().toString()) == 1) {
                                Message message = new Message();
                                message.what = 302;
                                messageHandler.sendMessage(message);
                                return;
                            } else if (LoginActivity.checkPasswordStrength(setPassword.getText().toString()) == 2) {
                                Message message = new Message();
                                message.what = 301;
                                messageHandler.sendMessage(message);
                                return;
                            }


                            // Reports the forgetPassword outcome: 116 for success, the server's
                            // code for a rejected request, 113 when the call returned null.
                            if (jsonAccount != null) {
                                if (jsonAccount.getCode() == 0 && jsonAccount.getMsg().equals(getString(getStringResId("success")))) {
                                    Message message = new Message();
                                    message.what = 116;
                                    messageHandler.sendMessage(message);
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

                        } else {
                            // 303 is used both for an empty new password here and for an empty
                            // confirmation above.
                            Message message = new Message();
                            message.what = 303;
                            messageHandler.sendMessage(message);
                        }
                    }
                } else {
                    Message message = new Message();
                    message.what = 304;
                    messageHandler.sendMessage(message);
                }
            }
        };
        // Same offline guard as the SMS request: nothing is scheduled and the same toast is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ThreadPoolUtil.getInstance().execute(r);
        } else {
            Toast.makeText(getApplicationContext(), getString(getResources().getIdentifier("networkunused", "string", getPackageName())), Toast.LENGTH_SHORT).show();
        }
    }
}
