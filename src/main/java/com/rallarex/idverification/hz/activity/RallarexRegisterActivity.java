/*
 * Registration screen: it checks the phone, password and code fields, asks the server for a
 * verification code and sends the registration request. Both requests run as Runnables on the
 * shared ThreadPoolUtil pool. The background code never shows text itself; it posts numeric result
 * codes to messageHandler, which passes them to showMessage. The verification-code task also
 * starts a one-second timer, whose ticks drive a 120-step countdown on the send button through
 * countdownHandler. A successful code request stores a session value that the later register call
 * sends, so the two requests are linked only through the sessionId field.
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
import com.rallarex.idverification.hz.model.JsonAccount;
import com.rallarex.idverification.hz.utils.ApiUtils;
import com.rallarex.idverification.hz.utils.NetworkUtils;
import com.rallarex.idverification.hz.utils.ThreadPoolUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 注册界面
 */
@Route(path = "/hz/activity/RallarexRegisterActivity")
public class RallarexRegisterActivity extends BaseActivity implements View.OnClickListener {

    private Button sendCodeButton;
    private Button backButton;
    /**
     * Stays empty until a verification-code request succeeds, then holds "sid=" plus the returned
     * flag; the register call sends whatever it holds at that moment, empty or not.
     */
    private String sessionId = "";

    private EditText emailEditText;
    private EditText codeEditText;
    private EditText confirmPasswordEditText;
    private EditText passwordEditText;
    private EditText phoneEditText;

    /**
     * Seconds left before the send button is enabled again; the handler lowers it once per tick
     * and puts it back to 120 when it runs out.
     */
    private int countdown = 120;
    private ScheduledExecutorService scheduler;

    /**
     * Background tasks post result codes here so that showMessage runs on the thread that built
     * the activity, not on the pool thread; msg.what is the code itself.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showMessage(msg.what);
        }
    };

    /**
     * Only message 100 (one timer tick) is handled. Each tick first lowers countdown and then
     * shows it, so the first tick shows 119 and the 120th shows 0. The 121st tick, about 120 s
     * after the start, finds countdown at 0, restores the button's look and text, enables it, sets
     * countdown back to 120 and stops the timer.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (countdown > 0) {
                    countdown--;
                    sendCodeButton.setBackgroundResource(getMipmapResId("sended_code"));
                    sendCodeButton.setText(getString(getStringResId("identifyingSend")) + countdown + getString(getStringResId("identifyingSend1")));
                    sendCodeButton.setEnabled(false);
                } else {
                    countdown = 120;
                    sendCodeButton.setBackgroundResource(getMipmapResId("send_code"));
                    sendCodeButton.setText(getString(getStringResId("identifyingCode")));
                    sendCodeButton.setEnabled(true);
                    if (scheduler != null && !scheduler.isShutdown()) {
                        scheduler.shutdown();
                    }
                }
            }
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        setNavBarColor(getColorResId("black"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(getLayoutResId("actionbar"));
        TextView actionbarTitle = (TextView) actionBar.getCustomView().findViewById(getIdResId("btn_actionbar_title"));
        actionbarTitle.setText(getStringResId("register_page"));
        backButton = (Button) actionBar.getCustomView().findViewById(getIdResId("btn_actionbar_back"));
        backButton.setOnClickListener(this);
        actionBar.setDisplayShowCustomEnabled(true);

        codeEditText = (EditText) findViewById(getIdResId("input_code"));
        sendCodeButton = (Button) findViewById(getIdResId("identifyingCodeButton"));
        phoneEditText = (EditText) findViewById(getIdResId("register_phoneNum"));
        passwordEditText = (EditText) findViewById(getIdResId("set_password"));
        confirmPasswordEditText = (EditText) findViewById(getIdResId("confirm_password"));
        emailEditText = (EditText) findViewById(getIdResId("input_email"));
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_register");
    }

    /**
     * 开启定时器倒计时
     */
    public void startCountdown() {
        // Each call makes a new single-thread timer and stops the one still running from an earlier
        // tap. The first tick fires at once and then every 1000 ms. A tick only posts message 100,
        // so all counting happens in countdownHandler.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 100;
                countdownHandler.sendMessage(msg);
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onClick(View v) {
        // The back button in the custom action bar opens the login screen and closes this one,
        // with the same slide animation as the hardware back key.
        if (v.getId() == getIdResId("btn_actionbar_back")) {
            navigateTo("/hz/activity/LoginActivity");
            finish();
            overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer and removing queued tick messages keeps countdownHandler from
        // updating sendCodeButton after the activity is destroyed.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        if (countdownHandler != null) {
            countdownHandler.removeMessages(100);
        }
    }

    /**
     * 验证码
     */
    public void onIdentifyingCodeClick(View v) {

        // Checks run in this order: an empty phone posts 304 and an invalid phone posts 305; only
        // a valid phone starts the countdown and sends the SMS request with type "3".
        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                if (!(phoneEditText.getText().toString() == null || phoneEditText.getText().toString().equals(""))) {
                    if (!LoginActivity.isValidPhone(phoneEditText.getText().toString())) {
                        Message msg = new Message();
                        msg.what = 305;
                        messageHandler.sendMessage(msg);
                    } else {
                        // The countdown starts before the request is sent, so the button is locked
                        // even when the request fails or returns null.
                        startCountdown();
                        JsonAccount jsonAccount = ApiUtils.getInstance(RallarexRegisterActivity.this).sendSms(phoneEditText.getText().toString(), "3");
                        if (jsonAccount != null) {
                            // Success means code 0 and a message equal to the app's localized
                            // "success" string; then the session value is saved and 111 is posted.
                            // Any other response posts its own code as the message, and a null
                            // response posts 113.
                            if (jsonAccount.getCode() == 0 && jsonAccount.getMsg().equals(getString(getStringResId("success")))) {
                                sessionId = "sid=" + jsonAccount.getData().flag;
                                Message msg = new Message();
                                msg.what = 111;
                                messageHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = jsonAccount.getCode();
                                messageHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 113;
                            messageHandler.sendMessage(msg);
                        }
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 304;
                    messageHandler.sendMessage(msg);
                }
            }
        };

        // The network check runs on the calling thread before anything is queued. When offline,
        // only a short toast is shown and no request or countdown starts.
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (isNetworkAvailable) {
            ThreadPoolUtil.getInstance().execute(networkTask);
        } else {
            Toast.makeText(getApplicationContext(), getString(getResources().getIdentifier("networkunused", "string", getPackageName())), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event of a press leaves for the login screen; the event is still
        // passed to the superclass afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            navigateTo("/hz/activity/LoginActivity");
            finish();
            overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 注册按钮
     */
    public void onRegisterButtonClick(View v) {

        // The checks stop at the first failure and each failure posts its own code: empty phone
        // 304, invalid phone 305, empty password or confirmation 303, and passwords that differ
        // 300. An empty verification code posts 114. The request is sent only when all of these
        // pass.
        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                JsonAccount jsonAccount = null;
                if (!(phoneEditText.getText().toString() == null || phoneEditText.getText().toString().equals(""))) {
                    boolean isValidPhone = LoginActivity.isValidPhone(phoneEditText.getText().toString());
                    if (isValidPhone) {
                        if (passwordEditText.getText().toString() == null || passwordEditText.getText().toString().equals("")) {
                            Message msg = new Message();
                            msg.what = 303;
                            messageHandler.sendMessage(msg);
                            return;
                        } else {
                            // A strength of 0 lets the flow go on, 1 posts 302 and 2 posts 301.
                            // The same mapping is then applied to the confirmation field. With any
                            // other value no request is sent, and the code falls through to the
                            // result check below with jsonAccount still null, which posts 113.
                            int strength = LoginActivity.checkPasswordStrength(passwordEditText.getText().toString());
                            if (strength == 0) {
                                if (confirmPasswordEditText.getText().toString() == null || confirmPasswordEditText.getText().toString().equals("")) {
                                    Message msg = new Message();
                                    msg.what = 303;
                                    messageHandler.sendMessage(msg);
                                    return;
                                } else {
                                    int confirmStrength = LoginActivity.checkPasswordStrength(confirmPasswordEditText.getText().toString());
                                    if (confirmStrength == 0) {
                                        if (!confirmPasswordEditText.getText().toString().equals(passwordEditText.getText().toString())) {
                                            Message msg = new Message();
                                            msg.what = 300;
                                            messageHandler.sendMessage(msg);
                                            return;
                                        } else {
                                            if (codeEditText.getText().toString() == null || codeEditText.getText().toString().equals("")) {
                                                Message msg = new Message();
                                                msg.what = 114;
                                                messageHandler.sendMessage(msg);
                                                return;
                                            }
                                            // The email field is sent as it is and is not checked.
                                            // On code 0 the activity navigates to login and
                                            // finishes from this pool thread. It then carries on
                                            // to the result check below, which may still post a
                                            // message.
                                            jsonAccount = ApiUtils.getInstance(RallarexRegisterActivity.this).register(phoneEditText.getText().toString(), passwordEditText.getText().toString(), emailEditText.getText().toString(), codeEditText.getText().toString(), sessionId);
                                            if (jsonAccount != null && jsonAccount.getCode() == 0) {
                                                navigateTo("/hz/activity/LoginActivity");
                                                finish();
                                                overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
                                            }
                                        }
                                    } else if (confirmStrength == 1) {
                                        Message msg = new Message();
                                        msg.what = 302;
                                        messageHandler.sendMessage(msg);
                                        return;
                                    } else if (confirmStrength == 2) {
                                        Message msg = new Message();
                                        msg.what = 301;
                                        messageHandler.sendMessage(msg);
                                        return;
                                    }
                                }
                            } else if (strength == 1) {
                                Message msg = new Message();
                                msg.what = 302;
                                messageHandler.sendMessage(msg);
                                return;
                            } else if (strength == 2) {
                                Message msg = new Message();
                                msg.what = 301;
                                messageHandler.sendMessage(msg);
                                return;
                            }
                            // The result is reported only when the flow was not stopped by a
                            // return. Code 0 with the localized success message posts 112. Any
                            // other response posts its code, and a null response posts 113.
                            if (jsonAccount != null) {
                                if (jsonAccount.getCode() == 0 && jsonAccount.getMsg().equals(getString(getStringResId("success")))) {
                                    Message msg = new Message();
                                    msg.what = 112;
                                    messageHandler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = jsonAccount.getCode();
                                    messageHandler.sendMessage(msg);
                                }
                            } else {
                                Message msg = new Message();
                                msg.what = 113;
                                messageHandler.sendMessage(msg);
                            }
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 305;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 304;
                    messageHandler.sendMessage(msg);
                    return;
                }
            }
        };

        // The network check works as in onIdentifyingCodeClick: when offline only a toast is shown
        // and the validation task is never queued.
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (isNetworkAvailable) {
            ThreadPoolUtil.getInstance().execute(networkTask);
        } else {
            Toast.makeText(getApplicationContext(), getString(getResources().getIdentifier("networkunused", "string", getPackageName())), Toast.LENGTH_SHORT).show();
        }
    }
}
