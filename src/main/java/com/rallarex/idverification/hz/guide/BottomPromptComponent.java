/*
 * Supplies the guide library with a prompt view: getView inflates the component_rallarex_bottom
 * layout and fills in its text view, while the other overrides return fixed placement values. The
 * width comes from the three-argument constructor. The two-argument one leaves it at 0, so the
 * prompt keeps its layout's own width.
 */
package com.rallarex.idverification.hz.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blog.www.guideview.Component;
import com.rallarex.idverification.hz.utils.ResourceHelper;

public class BottomPromptComponent implements Component{
    private String prompt;//显示的提示文本
    private Context context;
    private TextView promptView;
    private ResourceHelper resourceHelper;
    /**
     * 0 means the width is not overridden.
     */
    private int width;

    public BottomPromptComponent(Context context, String prompt) {
        this.context = context;
        this.prompt = prompt;
        resourceHelper=ResourceHelper.getInstance(context);
    }

    public BottomPromptComponent(Context context, String prompt,int width) {
        this.context = context;
        this.prompt = prompt;
        this.width=width;
        resourceHelper=ResourceHelper.getInstance(context);
    }

    /**
     * These four overrides return fixed values; changing them affects the guide library that
     * consumes Component.
     */
    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 32;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater layoutInflater) {
        // A new layout is inflated on each call. promptView is found only when the prompt is
        // non-empty, so the width branch below is skipped for a null or empty prompt even when a
        // width is set.
        LinearLayout layout=(LinearLayout)layoutInflater.inflate(resourceHelper.getLayoutResId("component_rallarex_bottom"),null);
        if(prompt!=null&&!prompt.equals("")) {
            promptView=(TextView) layout.findViewById(resourceHelper.getIdResId("tv_component_prompt"));
            promptView.setText(prompt);
        }
        if(width>0&&promptView!=null){
            // The width is in pixels and the height wraps the text. For example, width 600 gives a
            // prompt 600 pixels wide, centred horizontally in its parent.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置居中
            params.gravity=Gravity.CENTER_HORIZONTAL;
            promptView.setLayoutParams(params);
        }
        return layout;
    }
}
