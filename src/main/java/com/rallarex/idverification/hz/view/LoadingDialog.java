/*
 * A ProgressDialog that swaps in the "login_dialog" layout and shows the message passed to the
 * constructor. The views are built in onCreate, which runs when the dialog is first shown, so the
 * layout and its text exist only after the first show().
 */
package com.rallarex.idverification.hz.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallarex.idverification.hz.utils.ResourceHelper;

/**
 * 登录提示框
 **/
public class LoadingDialog extends ProgressDialog {

    private String message;

    public LoadingDialog(Context context, int theme, String message) {
        super(context, theme);
        this.message = message;
    }

    private void initViews(Context context) {
        // Neither a back press nor a touch outside dismisses it, so the caller must dismiss it in
        // code.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(ResourceHelper.getInstance(context).getLayoutResId("login_dialog"));
        // Done after setContentView, so the window is sized to wrap the layout in both directions.
        WindowManager.LayoutParams layout = this.getWindow().getAttributes();
        layout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(layout);
        TextView content = (TextView) findViewById(ResourceHelper.getInstance(context).getIdResId("tv_load_dialog"));
        content.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(getContext());
    }

    @Override
    public void show() {
        super.show();
    }

}
