/*
 * Builds a styled dialog with three retake choices and exposes each row through a getter. The
 * caller can attach click handling or hide rows; the dialog adds no listeners itself.
 */
package com.rallarex.idverification.hz.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;

import com.rallarex.idverification.hz.utils.ResourceHelper;

public class RetakeTypeDialog extends Dialog {
    private LinearLayout headerLayout;
    private LinearLayout idCardHeaderLayout;
    private LinearLayout nationalHeaderLayout;

    public RetakeTypeDialog(@NonNull Context context) {
        super(context, ResourceHelper.getInstance(context).getStyleId("ShareModelTypeDialog"));
        // Uses the same window style as the mode dialog with its own layout, which must contain
        // all three ids below.
        setContentView(ResourceHelper.getInstance(context).getLayoutResId("dialog_retake_pic"));

        // Any id absent from the layout leaves its field, and its getter's result, null.
        headerLayout = (LinearLayout) findViewById(ResourceHelper.getInstance(context).getIdResId("linear_retakeHeader"));
        idCardHeaderLayout = (LinearLayout) findViewById(ResourceHelper.getInstance(context).getIdResId("linear_retakeIdcardHeader"));
        nationalHeaderLayout = (LinearLayout) findViewById(ResourceHelper.getInstance(context).getIdResId("linear_retakeNationalHeader"));
    }

    public LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    public LinearLayout getIdCardHeaderLayout() {
        return idCardHeaderLayout;
    }

    public LinearLayout getNationalHeaderLayout() {
        return nationalHeaderLayout;
    }
}
