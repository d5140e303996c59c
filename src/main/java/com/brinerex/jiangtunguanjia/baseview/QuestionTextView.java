/*
 * A free-text survey question view whose edit box is capped at 1000 characters, with a live count.
 * setTitle stores the question and takes the hint from its JSON "placeholder". getData adds the
 * typed text to the content JSON under "value" and stores the result as the answer.
 */
package com.brinerex.jiangtunguanjia.baseview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.ToastUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.entity.Question;

import org.json.JSONObject;

public class QuestionTextView extends QuestionView implements TextWatcher {

	TextView title_txt, num_txt;
	EditText info_edt;
	Question question;

	public QuestionTextView(Context context) {
		super(context);
		init(context);
	}

	public QuestionTextView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.question_text_view, this);
		info_edt = (EditText) findViewById(R.id.info_edt);
		info_edt.addTextChangedListener(this);
		title_txt = (TextView) findViewById(R.id.title_txt);
		num_txt = (TextView) findViewById(R.id.num_txt);
	}

	public void setTitle(String title, Question question) {
		try {
			this.question = question;
			title_txt.setText(title + this.question.title);
			JSONObject json = new JSONObject(question.content);
			info_edt.setHint(json.getString("placeholder"));
		} catch (Exception e) {
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Past 1000 characters, the text is cut back to the first 1000 and the cursor moves to the
		// end. setText fires this listener again, which then sees exactly 1000 and only refreshes
		// the counter.
		if (info_edt.getText().toString().length() > 1000) {
			ToastUtil.getInstance().shortShow("字数不能超过1000字");
			info_edt.setText(info_edt.getText().toString().substring(0, 1000));
			info_edt.setSelection(info_edt.getText().toString().length());
		}
		num_txt.setText(info_edt.getText().length() + "/1000");
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public Question getData() {
		try {
			// A required question left empty gets an empty answer instead of JSON. If the content
			// does not parse, the exception leaves the answer unchanged.
			if (question.isrequired.equals("1")
					&& Util.isNull(info_edt.getText().toString())) {
				question.answer = "";
				return question;
			}
			JSONObject json = new JSONObject(question.content);
			json.put("value", info_edt.getText().toString());
			question.answer = json.toString();
		} catch (Exception e) {
		}
		return question;
	}

}
