/*
 * Colours the first occurrence of a keyword in a text with a colour resource; callers call
 * highlight() and, when it is non-null, read getSpannable().
 */
package com.rallarex.idverification.hz.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class KeywordHighlighter {
    private Context context;
    private String text;
    private String keyword;
    private int color;
    private int start, end;
    private SpannableStringBuilder spannable;

    public KeywordHighlighter(Context context, String text, String target, int color) {
        start = 0;
        end = 0;
        this.context = context;
        this.text = text;
        this.keyword = target;
        this.color = color;
    }

    /**
     * Returns null when the text or keyword is empty or the keyword is absent; otherwise it spans
     * only the first match, so 'abcabc' with 'bc' spans 1 to 3. The color field starts as a
     * resource id and is replaced by the resolved colour.
     */
    public KeywordHighlighter highlight() {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return null;
        }
        if (!text.contains(keyword)) {
            return null;
        }
        start = text.indexOf(keyword);
        end = start + keyword.length();
        spannable = new SpannableStringBuilder(text);
        color = context.getResources().getColor(color);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder getSpannable() {
        return spannable;
    }

}
