/*
 * Checks a phone number and password on the form, then runs LoginTask in the background to
 * authenticate. The task checks the stored Account rows first and falls back to the remote login
 * API, saving and activating the account on success. Error codes found off the UI thread are
 * posted to messageHandler, which shows them through showMessage. onPostExecute turns some codes
 * held in accountResult into field errors. loginTask guards against overlapping attempts and is
 * reset in onPostExecute and onCancelled. Pressing the back key twice within two seconds ends the
 * process.
 */
package com.rallarex.idverification.hz.activity;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.greendao.entity.Account;
import com.rallarex.idverification.hz.greendao.query.AccountDaoHelper;
import com.rallarex.idverification.hz.model.JsonAccount;
import com.rallarex.idverification.hz.model.JsonIdVerificationNum;
import com.rallarex.idverification.hz.utils.ApiRepository;
import com.rallarex.idverification.hz.utils.ApiUtils;
import com.rallarex.idverification.hz.utils.AppUtils;
import com.rallarex.idverification.hz.utils.NetworkUtils;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.utils.VipHelper;
import com.rallarex.idverification.hz.view.LegalNoticePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登陆界面
 */
@Route(path = "/hz/activity/LoginActivity")
public class LoginActivity extends BaseActivity {

    /**
     * Non-null only while an attempt is running. attemptLogin returns early while it is set.
     */
    private LoginTask loginTask = null;
    private AutoCompleteTextView accountInput;
    private EditText passwordInput;
    private View loginProgress;
    private InputMethodManager inputMethodManager;
    private Button signInButton;
    private TextInputLayout passwordLayout;
    private LegalNoticePopupWindow disclaimerPopup;
    /**
     * Loaded once in initViews. LoginTask chooses between the online-only path and the local-first
     * path by whether this list is empty.
     */
    private List<Account> accountRecords = new ArrayList<Account>();
    /**
     * Written by the online path when no local records exist and read by onPostExecute to choose
     * an error. It starts as a non-null empty object.
     */
    private JsonAccount accountResult = new JsonAccount();

    //退出程序
    private boolean exitPending = false;
    /**
     * A single timer whose background thread clears exitPending after the two-second back-press
     * window.
     */
    private Timer exitTimer = new Timer();

    /**
     * Shows or hides the loading dialog and switches the sign-in button background.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showLoading(final boolean show) {
        // Switches the button background together with the dialog, so the button shows its
        // logging-in look exactly as long as the dialog is up.
        if (show) {
            signInButton.setBackgroundResource(getMipmapResId("bg_btn_logining"));
            ApiUtils.getInstance(this).showLoadingDialog(this, getString(getStringResId("logining")));
        } else {
            signInButton.setBackgroundResource(getMipmapResId("btn_nomal_login"));
            ApiUtils.getInstance(this).dismissLoadingDialog();
        }
    }

    private void attemptLogin() {
        // A second tap while a task is running is ignored instead of starting a parallel login.
        if (loginTask != null) {
            return;
        }

        // Reset errors.
        accountInput.setError(null);
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone number.
        if (TextUtils.isEmpty(account)) {
            accountInput.setError(getString(getStringResId("error_field_required")));
            passwordLayout.setPasswordVisibilityToggleEnabled(true);
            focusView = accountInput;
            cancel = true;
        } else if (!isValidPhone(account)) {
            accountInput.setError(getString(getStringResId("error_invalid_email")));
            passwordLayout.setPasswordVisibilityToggleEnabled(true);
            focusView = accountInput;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            passwordLayout.setPasswordVisibilityToggleEnabled(false);
            passwordLayout.setPasswordVisibilityToggleEnabled(false);
            passwordInput.setError(getString(getStringResId("error_field_required")));
            focusView = passwordInput;
            cancel = true;
        } else if (checkPasswordStrength(password) == 2) {
            passwordLayout.setPasswordVisibilityToggleEnabled(false);
            passwordLayout.setPasswordVisibilityToggleEnabled(false);
            passwordInput.setError(getString(getStringResId("error_invalid_password")));
            focusView = passwordInput;
            cancel = true;
        } else if (checkPasswordStrength(password) == 1) {
            passwordLayout.setPasswordVisibilityToggleEnabled(false);
            passwordLayout.setPasswordVisibilityToggleEnabled(false);
            passwordInput.setError(getString(getStringResId("error1_invalid_password")));
            focusView = passwordInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showLoading(true);
            // One task instance per attempt. The trailing blank on the password field is not
            // trimmed, so the exact typed text is sent.
            loginTask = new LoginTask(account, password);
            loginTask.execute((Void) null);
        }
    }

    /**
     * 是否是合法手机号码
     *
     * @param account 手机号
     * @return
     */
    public static boolean isValidPhone(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        } else {
            // Requires the whole string to be 11 digits: a leading 1, then one of 3, 4, 5, 7 or 8,
            // then nine more digits. For example, "13812345678" matches and "12812345678" fails at
            // the second digit.
            String check = "[1][34578]\\d{9}";
            return account.matches(check);
        }
    }

    /**
     * 检查密码是否合法
     * @param password
     * @return
     */
    public static int checkPasswordStrength(String password) {
        /*
         * 1:全为数字或全为字母 2:长度小于等于6位 0:其他
         */
        if (isAllDigits(password) || isAllLetters(password)) {
            // The all-digits or all-letters check comes before the length check, so "123" returns
            // 1, not 2. An empty string also returns 1, because both helpers return true for it.
            return 1;
        } else if (password.length() > 6) {
            return 0;
        } else
            return 2;
    }

    /**
     * 判断字符串是否全为数字
     *
     * @param s
     * @return
     */
    public static boolean isAllDigits(String s) {
        // Scans from the end and stops at the first non-digit. An empty string returns true.
        // Character.isDigit also accepts non-ASCII Unicode digits.
        int i = s.length();
        while (--i >= 0) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断字符串是否全为字母
     *
     * @param s
     * @return
     */
    public static boolean isAllLetters(String s) {
        int i = s.length();
        while (--i >= 0) {
            char c = s.charAt(i);
            // Only ASCII A–Z and a–z count, so accented or non-Latin letters make this return
            // false.
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z'))
                return false;
        }
        return true;
    }

    /**
     * Initializes.
     */
    @Override
    public void initViews() {
        super.initViews();
        setNavBarColor(getColorResId("black"));
        final ActionBar actionBar = getSupportActionBar();
        // Replaces the standard title with the custom actionbar_title layout.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(getLayoutResId("actionbar_title"));
        actionBar.setDisplayShowCustomEnabled(true);
        accountRecords.clear();
        // Reassigns the field to the loaded list, so the clear above only empties the previous
        // list object.
        accountRecords = AccountDaoHelper.loadAllAccounts();
        // Set up the login form.
        accountInput = (AutoCompleteTextView) findViewById(getIdResId("mPhoneNumView"));
        passwordInput = (EditText) findViewById(getIdResId("password"));
        loginProgress = findViewById(getIdResId("login_progress"));
        signInButton = (Button) findViewById(getIdResId("sign_in_button"));
        passwordLayout = (TextInputLayout) findViewById(getIdResId("til_password"));
        disclaimerPopup = new LegalNoticePopupWindow(this);

        // Prefills the phone number saved by the last successful login.
        String account = PreferenceStore.getString(this, "account", "");
        if (account != null && !account.equals("")) {
            accountInput.setText(account);
        }
        passwordInput
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                        // IME_NULL covers the Enter key on hardware keyboards, so both it and the
                        // soft keyboard's Done button submit the form.
                        if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                            attemptLogin();
                            return true;
                        }
                        return false;
                    }
                });

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Turns the visibility toggle back on at each edit, after a password error turned
                // it off.
                passwordLayout.setPasswordVisibilityToggleEnabled(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        signInButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptLogin();
                    }
                });

        // Used by LoginTask to hide the soft keyboard when an attempt starts.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_login");
    }

    /**
     * 关闭加载对话框
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog left open by a login still running when the screen is
        // destroyed.
        ApiUtils.getInstance(this).dismissLoadingDialog();
    }

    /**
     * 显示免责声明弹窗
     *
     * @param view
     */
    public void onDisclaimerClick(View view) {
        // Anchored to the disclaimer button's window and shown at the bottom centre.
        disclaimerPopup.showAtLocation((View) findViewById(getIdResId("disclaimerButton")),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 从登陆界面跳转到找回密码界面
     *
     * @param view
     */
    public void onGetBackPasswordClick(View view) {
        navigateTo("/hz/activity/GetBackPasswordActivity");//跳转到找回密码界面
        finish();//关闭当前登陆界面
        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));//设置页面动画
    }

    /**
     * 返回按钮点击事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two presses within two seconds exit. For example, a press at 0 s shows the toast and a
        // press at 1.5 s exits. A press at 2.5 s shows the toast again, because the timer has
        // already cleared exitPending.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (disclaimerPopup != null) {
                disclaimerPopup.dismiss();
            }
            if (!exitPending) {
                exitPending = true;
                Toast.makeText(getBaseContext(), getString(getResources().getIdentifier("again_exit", "string", getPackageName())), Toast.LENGTH_SHORT).show();
                TimerTask exitTask = new TimerTask() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                };
                exitTimer.schedule(exitTask, 2000);
            } else {
                finish();
                // Ends the whole process after finishing this activity, rather than just closing
                // the screen.
                System.exit(0);
            }
        }
        // Every key event is reported as handled here, and super.onKeyDown is never called.
        return true;
    }

    /**
     * 跳转到注册页面
     *
     * @param view
     */
    public void onRegisterButtonClick(View view) {
        //跳转到"申请账户"页面
        navigateTo("/hz/activity/RallarexRegisterActivity");
        finish();//关闭当前登陆界面
        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));//设置页面动画
    }

    /**
     * 以访客身份进入系统
     * @param view
     */
    public void onVisitorsLoginClick(View view){
        // Opens the main screen without authenticating or saving an account.
        navigateTo("/hz/activity/RallarexMainActivity");
        finish();
        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));//设置页面动画
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String account;
        private final String password;

        LoginTask(String account, String accountPassword) {
            this.account = account;
            this.password = accountPassword;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Hides the soft keyboard first, so it is gone before the result is shown.
            inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            // With no stored accounts, the only option is the remote login. Otherwise, stored
            // records are checked first.
            if (accountRecords.size() <= 0) {
                if (NetworkUtils.isNetworkConnected(LoginActivity.this)) {
                    // Kept in the field so onPostExecute can map its code to an error.
                    accountResult = ApiUtils.getInstance(LoginActivity.this).login(account, password);
                    if (accountResult != null && accountResult.getCode() == 0) {
                        //将账号信息进行保存
                        Account accountInfo = new Account();
                        // Account fields are reused for the server data. name and address hold the
                        // mobile number, code the password, level the user type, remark the email,
                        // phone the ocrKey, email the ocrSecret, and parentId the uid.
                        accountInfo.setName(accountResult.getData().getMobile());
                        accountInfo.setCode(password);
                        accountInfo.setLevel(accountResult.getData().getMobileUserType());
                        accountInfo.setRemark(accountResult.getData().getEmail());
                        accountInfo.setPhone(accountResult.getData().getOcrKey());
                        accountInfo.setEmail(accountResult.getData().getOcrSecret());
                        accountInfo.setAddress(accountResult.getData().getMobile());
                        accountInfo.setParentId(Long.valueOf(accountResult.getData().getUid()));
                        PreferenceStore.putString(LoginActivity.this, "account", account);
                        PreferenceStore.putString(LoginActivity.this, "accountPassword", password);
                        JsonAccount accountResult2 = ApiRepository.getInstance(LoginActivity.this).getAccountInfo(accountResult.getData().getMobile());
                        if (accountResult2 != null) {
                            if (accountResult2.getCode() == 0) {
                                // The status is set only for user type 2, to the day offset from
                                // getDayOffsetFromNetwork for the valid date, cast to int.
                                if (accountResult2.getData().getMobileUserType() == 2) {
                                    long days = (long) AppUtils.getInstance(LoginActivity.this).getDayOffsetFromNetwork(accountResult2.getData().getValidDate());
                                    accountInfo.setStatus((int) days);
                                }
                            }
                        }

                        JsonIdVerificationNum result = ApiRepository.getInstance(LoginActivity.this).queryIdVerificationNum(String.valueOf(accountResult.getData().getUid()));

                        if (result != null) {
                            if (result.getCode() == 0) {
                                // Only the first element's remaining amount is stored as the
                                // count.
                                accountInfo.setCount(result.getData()[0].getAmountLeft());
                            }
                        }
                        // The account is inserted before VIP activation uses it.
                        AccountDaoHelper.insertAccount(accountInfo);
                        VipHelper.getInstance(LoginActivity.this).activateVip(accountInfo);
                        return true;
                    } else if (accountResult != null) {
                        // A failure code is posted for display. A null response posts nothing here
                        // and is handled as code 113 in onPostExecute.
                        messageHandler.sendEmptyMessage(accountResult.getCode());
                    }
                } else {
                    // Code 306 is posted when there is no network connection.
                    messageHandler.sendEmptyMessage(306);
                }
            } else {
                // The first record whose name matches decides the result: a matching password
                // succeeds, and a wrong one posts -10004 and stops. Records with other names are
                // skipped until the last one, and only then does the online login run. For
                // example, with three records and no match, i=0 and i=1 continue and i=2 goes
                // online.
                for (int i = 0; i < accountRecords.size(); i++) {
                    if (accountRecords.get(i).getName().equals(account)) {
                        if (accountRecords.get(i).getCode().equals(password)) {
                            PreferenceStore.putString(LoginActivity.this, "account", account);
                            PreferenceStore.putString(LoginActivity.this, "accountPassword", password);
                            VipHelper.getInstance(LoginActivity.this).activateVip(accountRecords.get(i));
                            return true;
                        } else {
                            messageHandler.sendEmptyMessage(-10004);
                            return false;//本地密码不符，不再比对其他记录
                        }
                    } else if (i < accountRecords.size() - 1) {
                        continue;//先比对其余本地记录，都不匹配时才在线登录
                    } else if (NetworkUtils.isNetworkConnected(LoginActivity.this)) {
                        JsonAccount loginResult = ApiUtils.getInstance(LoginActivity.this).login(account, password);
                        if (loginResult != null && loginResult.getCode() == 0) {
                            //将账号信息进行保存
                            List<Account> accountList = AccountDaoHelper.loadAllAccounts();
                            Account accountInfo = new Account();
                            // The id is the current row count plus one. For example, two stored
                            // rows give id 3.
                            accountInfo.setId(Long.valueOf(accountList.size() + 1));
                            accountInfo.setName(String.valueOf(loginResult.getData().getMobile()));
                            accountInfo.setCode(password);
                            accountInfo.setLevel(loginResult.getData().getMobileUserType());
                            accountInfo.setRemark(loginResult.getData().getEmail());
                            accountInfo.setPhone(loginResult.getData().getOcrKey());
                            accountInfo.setEmail(loginResult.getData().getOcrSecret());
                            accountInfo.setAddress(loginResult.getData().getMobile());
                            accountInfo.setParentId(Long.valueOf(loginResult.getData().getUid()));
                            PreferenceStore.putString(LoginActivity.this, "account", account);
                            PreferenceStore.putString(LoginActivity.this, "accountPassword", password);
                            JsonAccount accountResult2 = ApiRepository.getInstance(LoginActivity.this).getAccountInfo(loginResult.getData().getMobile());
                            if (accountResult2 != null) {
                                if (accountResult2.getCode() == 0) {
                                    if (accountResult2.getData().getMobileUserType() == 2) {
                                        long days = (long) AppUtils.getInstance(LoginActivity.this).getDayOffsetFromNetwork(accountResult2.getData().getValidDate());
                                        accountInfo.setStatus((int) days);
                                    }
                                }
                            }

                            JsonIdVerificationNum result = ApiRepository.getInstance(LoginActivity.this).queryIdVerificationNum(String.valueOf(loginResult.getData().getUid()));
                            if (result != null) {
                                if (result.getCode() == 0) {
                                    accountInfo.setCount(result.getData()[0].getAmountLeft());
                                }
                            }
                            AccountDaoHelper.insertAccount(accountInfo);
                            VipHelper.getInstance(LoginActivity.this).activateVip(accountInfo);
                            return true;
                        } else if (loginResult != null) {
                            // On this path the failure code comes from loginResult, not
                            // accountResult.
                            messageHandler.sendEmptyMessage(loginResult.getCode());
                        }
                    } else {
                        messageHandler.sendEmptyMessage(306);
                    }
                }
            }
            // Reached for every failure that did not return earlier.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The guard is cleared before any UI work, so the user can try again right after a
            // failure.
            loginTask = null;
            showLoading(false);

            // On success, opens the main screen and closes this one.
            if (success) {
                navigateTo("/hz/activity/RallarexMainActivity");
                finish();
                overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));//设置页面动画
            } else if (accountResult != null) {
                if (accountResult.getCode() == -10003) {
                    accountInput.setError(getString(getStringResId("error_incorrect_account")));
                    accountInput.requestFocus();
                } else if (accountResult.getCode() == -10004) {
                    passwordLayout.setPasswordVisibilityToggleEnabled(false);
                    passwordLayout.setPasswordVisibilityToggleEnabled(false);
                    passwordInput.setError(getString(getStringResId("error_incorrect_password")));
                    passwordInput.requestFocus();
                } else if (accountResult.getCode() == -3) {
                    messageHandler.sendEmptyMessage(-3);
                } else if (accountResult.getCode() == -10001) {

                    messageHandler.sendEmptyMessage(-10001);
                } else if (accountResult.getCode() == -10002) {
                    accountInput.setError(getString(getStringResId("userExist")));
                    accountInput.requestFocus();
                }else if (accountResult.getCode() == -10006) {
                    messageHandler.sendEmptyMessage(-10006);
                }
            } else if(accountResult == null){
                // Code 113 is shown when the server response held in accountResult is null.
                messageHandler.sendEmptyMessage(113);
            }
        }

        @Override
        protected void onCancelled() {
            // Does the same cleanup as onPostExecute, so a cancelled task does not block later
            // attempts or leave the dialog open.
            loginTask = null;
            showLoading(false);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper. showMessage therefore runs on the UI thread even for codes posted
     * from doInBackground.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showMessage(msg.what);
        }
    };
}
