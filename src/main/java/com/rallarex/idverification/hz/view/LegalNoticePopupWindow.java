/*
 * Shows the disclaimer layout in a focusable popup that spans the parent's width, wraps its
 * content's height and sits on a translucent black background; the caller still has to position
 * and show it.
 */
package com.rallarex.idverification.hz.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 免责声明弹出窗口
 */
public class LegalNoticePopupWindow extends PopupWindow {

    private View contentView;

    public LegalNoticePopupWindow(Activity context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(context.getResources().getIdentifier("legalnotice_popwindow", "layout", context.getPackageName()), null);

        setContentView(contentView);

        // 设置宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 可获取焦点
        this.setFocusable(true);
        // 设置背景
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(colorDrawable);
    }
}
