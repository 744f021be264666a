/*
 * Watermark settings screen: it shows the text saved under the "waterMark" preference key in the
 * edit field. When the user leaves by the action-bar back button or the hardware back key, it
 * saves the field's current text under that key and opens the settings screen. Leaving by either
 * route saves, even when the text is empty.
 */
package com.rallarex.idverification.hz.activity;

import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.utils.PreferenceStore;

/**
 * 水印设置
 */
@Route(path = "/hz/activity/WaterMarkActivity")
public class WaterMarkActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton;
    private EditText waterMarkEditText;

    @Override
    public void initViews() {
        super.initViews();
        setNavBarColor(getColorResId("black"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(getLayoutResId("actionbar"));
        TextView actionbarTitle = (TextView) actionBar.getCustomView().findViewById(getIdResId("btn_actionbar_title"));
        actionbarTitle.setText(getStringResId("waterMarh_set"));
        backButton = (Button) actionBar.getCustomView().findViewById(getIdResId("btn_actionbar_back"));
        backButton.setOnClickListener(this);
        actionBar.setDisplayShowCustomEnabled(true);

        waterMarkEditText = (EditText) findViewById(getIdResId("et_waterMark"));

        // The field is filled only when the stored value is non-empty, so an empty preference
        // leaves the layout's default text.
        String waterMark = PreferenceStore.getString(WaterMarkActivity.this,"waterMark","");
        if(!"".equals(waterMark)){
            waterMarkEditText.setText(PreferenceStore.getString(WaterMarkActivity.this,"waterMark",""));
        }
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_water_mark");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getIdResId("btn_actionbar_back")) {
            // Whatever the field holds is saved before navigating, including an empty string,
            // which clears the watermark.
            PreferenceStore.putString(WaterMarkActivity.this,"waterMark",waterMarkEditText.getText().toString());
            navigateTo("/hz/activity/SetActivity");
            finish();
            overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            PreferenceStore.putString(WaterMarkActivity.this,"waterMark",waterMarkEditText.getText().toString());
            navigateTo("/hz/activity/SetActivity");
            finish();
            overridePendingTransition(getAnimResId("in_from_right"), getAnimResId("out_to_left"));
            // Returning true consumes the back key, so the default back handling does not run
            // again after finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
