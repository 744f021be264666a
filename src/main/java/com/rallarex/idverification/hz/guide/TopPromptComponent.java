/*
 * Supplies the guide library with a prompt view built from the component_rallarex_top layout and
 * filled with the given text. The other overrides return fixed placement values and zero offsets.
 */
package com.rallarex.idverification.hz.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blog.www.guideview.Component;
import com.rallarex.idverification.hz.utils.ResourceHelper;

public class TopPromptComponent implements Component{
    private String prompt;//显示的提示文本
    private Context context;
    private TextView promptView;
    private ResourceHelper resourceHelper;
    public TopPromptComponent(Context context, String prompt) {
        this.context = context;
        this.prompt = prompt;
        resourceHelper=ResourceHelper.getInstance(context);
    }

    /**
     * Fixed values consumed by the guide library through Component.
     */
    @Override
    public int getAnchor() {
        //显示的位置
        return 2;
    }

    @Override
    public int getFitPosition() {
        //水平位置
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
        // A fresh layout is inflated on each call. With a null or empty prompt, the text view
        // keeps whatever text the layout defines.
        LinearLayout layout=(LinearLayout) layoutInflater.inflate(resourceHelper.getLayoutResId("component_rallarex_top"),null);
        if(prompt!=null&&!prompt.equals("")) {
            promptView=(TextView) layout.findViewById(resourceHelper.getIdResId("tv_component_prompt"));
            promptView.setText(prompt);
        }
        return layout;
    }
}
