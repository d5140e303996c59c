/*
 * A LinearLayout that inflates item_view and, when built with a title and text, fills its
 * title_txt and text_txt views. setSpan resizes the first character of the text and returns the
 * view for chaining.
 */
package com.brinerex.jiangtunguanjia.baseview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;

public class AnswerView extends LinearLayout {

    public AnswerView(Context context) {
        super(context);
        init(context);
    }

    public AnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnswerView(Context context, String title, String text) {
        super(context);
        init(context, title, text);
    }

    private void init(Context context) {
        inflate(context, R.layout.item_view, this);
    }

    private void init(Context context, String title, String text) {
        init(context);
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText(title);
        TextView text_txt = (TextView) findViewById(R.id.text_txt);
        text_txt.setText(text);
    }


    public AnswerView setSpan() {
        try {
            TextView textView = (TextView) findViewById(R.id.text_txt);
            // AbsoluteSizeSpan takes pixels, so 10sp is converted first, and only index 0 to 1 is
            // resized. An empty text makes setSpan throw; the catch absorbs it and leaves the text
            // as it was.
            SpannableStringBuilder spanString = new SpannableStringBuilder(textView.getText().toString());
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(TCommmUtil.sp2px(10));
            spanString.setSpan(sizeSpan,0, 1,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spanString);
        } catch (Exception e) {

        }
        return this;
    }

}
