/*
 * A number question with minus and plus buttons. setTitle reads the question's content JSON for
 * the default value and for min, max and step. Clicks move the shown number by step within those
 * bounds. getData writes the shown number as "value" into a parsed copy of content and stores it
 * in question.answer. setTitle must run first; otherwise getData swallows the error and returns
 * null.
 */
package com.brinerex.jiangtunguanjia.baseview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.entity.Question;

import org.json.JSONObject;

public class NumberView extends QuestionView implements View.OnClickListener {
    ImageView number_minus_img;
    ImageView number_add_img;
    TextView number_txt;
    TextView title_txt;
    /**
     * These stay 0 if setTitle fails before reading them. A missing "step" key is read last, so it
     * leaves step at 0 and clicks no longer change an in-range number.
     */
    int min;
    int max;
    int step;
    Question question;

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public NumberView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.number_view, this);
        number_minus_img = (ImageView) findViewById(R.id.number_minus_img);
        number_add_img = (ImageView) findViewById(R.id.number_add_img);
        number_txt = (TextView) findViewById(R.id.number_txt);
        title_txt = (TextView) findViewById(R.id.title_txt);
        number_minus_img.setOnClickListener(this);
        number_add_img.setOnClickListener(this);
    }


    public void setTitle(String title, Question question) {
        try {
            this.question = question;
            title_txt.setText(title + question.title);
            JSONObject jsonObject = new JSONObject(this.question.content);
            number_txt.setText(jsonObject.getString("default"));
            min = jsonObject.getInt("min");
            max = jsonObject.getInt("max");
            step = jsonObject.getInt("step");
        } catch (Exception e) {

        }
    }


    @Override
    public Question getData() {
        try {
            JSONObject jsonObject = new JSONObject(question.content);
            // The answer is the whole content object plus "value", so min, max, step and default
            // sit alongside it. Non-numeric shown text leaves answer untouched.
            jsonObject.put("value", Integer.parseInt(number_txt.getText().toString()));
            question.answer = jsonObject.toString();
        } catch (Exception e) {

        }
        return question;
    }

    @Override
    public void onClick(View v) {
        int num = 0;
        String text = number_txt.getText().toString();
        switch (v.getId()) {
            case R.id.number_minus_img:
                // Text with a minus sign or other non-digits fails this test, so the button does
                // nothing.
                if (TextUtils.isDigitsOnly(text)) {
                    num = Integer.parseInt(text);
                    if (num <= min) {
                        number_txt.setText(String.valueOf(min));
                        return;
                    }
                    // A step stops at the bound, e.g. min 0, step 3, value 2 gives 0.
                    num = Math.max(num - step, min);
                    number_txt.setText(String.valueOf(num));
                }
                break;
            case R.id.number_add_img:
                if (TextUtils.isDigitsOnly(text)) {
                    num = Integer.parseInt(text);
                    if (num >= max) {
                        number_txt.setText(String.valueOf(max));
                        return;
                    }
                    // Stops at max, e.g. max 10, step 3 and value 9 give 10.
                    num = Math.min(num + step, max);
                    number_txt.setText(String.valueOf(num));
                }
                break;
        }
    }
}
