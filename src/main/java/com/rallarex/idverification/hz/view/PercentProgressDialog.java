/*
 * Shows a modal progress dialog with a prompt and a percentage label. The constructor builds the
 * views through initViews, callers push values with setProgress, and dismiss stops the bar's
 * animation before closing.
 */
package com.rallarex.idverification.hz.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallarex.idverification.hz.utils.ResourceHelper;

public class PercentProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView valueText;
    private TextView promptText;

    public PercentProgressDialog(Context context, String prompt) {
        super(context, ResourceHelper.getInstance(context).getStyleId("NiceDialog"));
        initViews(context, prompt);
    }

    public void setProgress(int value) {
        if (valueText != null) {
            // Only the label changes; the bar is left untouched. For example, setProgress(42)
            // shows "42 %".
            valueText.setText(value + " %");
        }
    }

    public void initViews(Context context, String prompt) {
        // Neither an outside touch nor the back key closes it, so the caller must call dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(ResourceHelper.getInstance(context).getLayoutResId("progress_layout"));
        progressBar = (ProgressBar) findViewById(ResourceHelper.getInstance(context).getIdResId("roundprogressbar"));
        valueText = (TextView) findViewById(ResourceHelper.getInstance(context).getIdResId("progressbar_value"));
        promptText = (TextView) findViewById(ResourceHelper.getInstance(context).getIdResId("progressbar_prompt"));

        // A null or empty prompt keeps the text the layout defines.
        if (prompt != null && !"".equals(prompt)) {
            promptText.setText(prompt);
        }

        valueText.setText("0 %");
    }

    @Override
    public void dismiss() {
        if (progressBar != null) {
            progressBar.clearAnimation();
        }

        super.dismiss();
    }
}
