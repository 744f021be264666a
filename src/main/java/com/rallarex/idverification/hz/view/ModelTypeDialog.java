/*
 * Builds a styled dialog that offers two mode choices and exposes its rows and labels through
 * getters. The caller attaches its own click handlers and text; the dialog wires no behavior
 * itself.
 */
package com.rallarex.idverification.hz.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallarex.idverification.hz.utils.ResourceHelper;

public class ModelTypeDialog extends Dialog {
    private LinearLayout copyModelLayout;
    private LinearLayout wholePageModeLayout;

    private TextView copyModelText;
    private TextView wholePageModeText;

    public ModelTypeDialog(@NonNull Context context) {
        // Both the style and the layout are resolved by resource name, so renaming either resource
        // breaks this dialog at run time.
        super(context, ResourceHelper.getInstance(context).getStyleId("ShareModelTypeDialog"));
        setContentView(ResourceHelper.getInstance(context).getLayoutResId("dialog_share_model_type"));

        // Views are looked up once, after setContentView. An id missing from the layout leaves its
        // field null, and its getter then returns null.
        copyModelLayout = (LinearLayout) findViewById(ResourceHelper.getInstance(context).getIdResId("linear_copyModel"));
        wholePageModeLayout = (LinearLayout) findViewById(ResourceHelper.getInstance(context).getIdResId("linear_WholePageMode"));

        copyModelText = (TextView) findViewById(ResourceHelper.getInstance(context).getIdResId("tv_copyModel"));
        wholePageModeText = (TextView) findViewById(ResourceHelper.getInstance(context).getIdResId("tv_WholePageMode"));
    }

    public TextView getCopyModelText() {
        return copyModelText;
    }

    public TextView getWholePageModeText() {
        return wholePageModeText;
    }

    public LinearLayout getCopyModelLayout() {
        return copyModelLayout;
    }

    public LinearLayout getWholePageModeLayout() {
        return wholePageModeLayout;
    }
}
