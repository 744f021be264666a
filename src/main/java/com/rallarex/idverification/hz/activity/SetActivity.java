/*
 * Settings screen with a four-row, single-column menu whose row positions decide what each tap
 * does, plus an exit dialog that logs the user out. The stored account string is read once in
 * initViews and gates the password and phone-number rows. The watermark and exit rows do not check
 * it. Each way out (back button, back key, menu navigation, logout) opens the next screen,
 * finishes this one and plays the same slide.
 */
package com.rallarex.idverification.hz.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.adapter.SettingsAdapter;
import com.rallarex.idverification.hz.utils.PreferenceStore;
import com.rallarex.idverification.hz.view.nicedialog.DialogViewHolder;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialog;
import com.rallarex.idverification.hz.view.nicedialog.NiceDialogFragment;
import com.rallarex.idverification.hz.view.nicedialog.ViewConvertListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页面
 */
@Route(path = "/hz/activity/SetActivity")
public class SetActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SettingsAdapter menuAdapter;
    private GridLayoutManager layoutManager;
    private List<String> menuItems;

    private Button backButton;
    //账户
    private String account = "";


    /**
     * 加载  退出对话框
     */
    private void showExitDialog(){
        // A dialog shown at the bottom of the screen with cancel and exit rows. Only the exit row
        // logs out; cancel just closes the dialog.
        NiceDialog.init()
                .setLayoutId(getLayoutResId("dialog_exit"))
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(DialogViewHolder holder, final NiceDialogFragment dialog) {

                        holder.setOnClickListener(getIdResId("linearLayout_cancel"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        holder.setOnClickListener(getIdResId("linearLayout_exit"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //退出登录
                                PreferenceStore.putString(SetActivity.this, "account", "");
                                // Logging out writes empty strings to both stored credentials
                                // rather than removing the keys. An empty account is what this
                                // screen's menu treats as signed out.
                                PreferenceStore.putString(SetActivity.this, "accountPassword", "");

                                // LoginActivity opens and this screen finishes; the dialog is
                                // dismissed last.
                                navigateTo("/hz/activity/LoginActivity");
                                finish();

                                overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));

                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setMargin(0).setGravity(Gravity.BOTTOM).setAnimStyle(getStyleResId("DefaultAnimation"))
                .setOutCancel(true)
                .show(getSupportFragmentManager());
    }


    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_set");
    }

    @Override
    public void initViews() {
        super.initViews();
        setNavBarColor(getColorResId("black"));

        //读取账户信息
        account = PreferenceStore.getString(this, "account", "");

        recyclerView = (RecyclerView) findViewById(getIdResId("recyclerview_set"));

        backButton = (Button) findViewById(getIdResId("btn_set_back"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button and the back key in onKeyDown do the same thing: open the main
                // screen with a from-flag naming this activity, finish, and slide.
                navigateWithFromFlag("/hz/activity/RallarexMainActivity", "SetActivity");
                finish();

                overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
            }
        });

        initMenu();
    }

    public void initMenu(){
        // The order of these adds fixes each row's position, and the click listener below maps
        // positions to actions. Reordering these lines changes what each row does.
        menuItems = new ArrayList<String>();
        menuItems.add(getString(getStringResId("password_modify")));
        menuItems.add(getString(getStringResId("phoneChange")));
        menuItems.add(getString(getStringResId("waterSet")));
        menuItems.add(getString(getStringResId("exit")));

        menuAdapter = new SettingsAdapter(this, menuItems, false);
        // One span in a vertical grid makes the menu behave as a plain list.
        layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(menuAdapter);
        recyclerView.setLayoutManager(layoutManager);

        menuAdapter.setClickListener(new SettingsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Positions follow initMenu: 0 password, 1 phone number, 2 watermark, 3 exit. Rows
                // 0 and 1 need a non-empty account taken from the stored "account" key in
                // initViews; an empty one shows the prompt4 toast instead.
                if(position == 0){
                    //修改密码
                    if(!"".equals(account)){
                        navigateTo("/hz/activity/ModifyPasswordActivity");
                        finish();

                        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
                    }
                    else{
                        Toast.makeText(SetActivity.this, getString(getStringResId("prompt4")), Toast.LENGTH_SHORT).show();
                    }
                }
                //修改手机号
                else if(position == 1){

                    if(!"".equals(account)){
                        navigateTo("/hz/activity/ModifyPhoneNumberActivity");
                        finish();

                        overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
                    }
                    else{
                        Toast.makeText(SetActivity.this, getString(getStringResId("prompt4")), Toast.LENGTH_SHORT).show();
                    }
                }
                //水印设置
                else if(position == 2){
                    navigateTo("/hz/activity/WaterMarkActivity");
                    finish();

                    overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
                }
                //退出
                else if(position == 3){

                    // Exit does not log out directly; it only opens the confirmation dialog.
                    showExitDialog();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press is consumed: handled becomes true, so super is not called for it.
        // Repeats and all other keys go to super.onKeyDown.
        boolean handled = false;
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            navigateWithFromFlag("/hz/activity/RallarexMainActivity", "SetActivity");
            finish();

            overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));

            handled = true;
        }

        return handled || super.onKeyDown(keyCode, event);
    }
}
