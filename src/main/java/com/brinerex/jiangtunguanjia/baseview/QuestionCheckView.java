/*
 * A survey question view that offers its choices in single- or multiple-choice mode. setData
 * parses the question's JSON content into one CheckQuestion per option, and the adapter renders
 * them from the shared checkQuestions list. Item clicks flip the isCheck flags in that list.
 * getData writes the flags back into the options JSON as the answer, so setData must run before
 * getData.
 */
package com.brinerex.jiangtunguanjia.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.adapter.QuestionItemsAdapter;
import com.brinerex.jiangtunguanjia.entity.CheckQuestion;
import com.brinerex.jiangtunguanjia.entity.Question;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionCheckView extends QuestionView implements
		AdapterView.OnItemClickListener {

	TextView title_txt;
	ListView listview;
	List<CheckQuestion> checkQuestions = new ArrayList<CheckQuestion>();
	QuestionItemsAdapter questionItemsAdapter;
	boolean isMulChoose;
	Question question;

	public QuestionCheckView(Context context) {
		super(context);
		init(context);
	}

	public QuestionCheckView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.question_check_view, this);
		title_txt = (TextView) findViewById(R.id.title_txt);
		listview = (ListView) findViewById(R.id.listview);
		questionItemsAdapter = new QuestionItemsAdapter(checkQuestions,
				getContext());
		listview.setAdapter(questionItemsAdapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Multiple choice toggles only the tapped row. Single choice clears every row and checks
		// only the tapped one, so exactly one row stays selected.
		if (isMulChoose) {
			checkQuestions.get(position).isCheck = !checkQuestions
					.get(position).isCheck;
		} else {
			for (int i = 0; i < checkQuestions.size(); i++) {
				if (position == i) {
					checkQuestions.get(i).isCheck = true;
				} else {
					checkQuestions.get(i).isCheck = false;
				}
			}
		}
		questionItemsAdapter.notifyDataSetChanged();
	}

	/**
	 * qs goes before the question title, and a suffix marks the mode. Each option object needs a
	 * "text" field. If parsing throws, the exception is dropped and the list keeps whatever was
	 * added before the failure.
	 */
	public void setData(String qs, Question question, boolean isMul) {
		try {
			this.question = question;
			title_txt.setText(qs + this.question.title + (isMul ? "(多选)" : "(单选)"));
			questionItemsAdapter.setMulChoose(isMul);
			isMulChoose = isMul;
			if (null != question) {
				checkQuestions.clear();
				JSONObject json = new JSONObject(this.question.content);
				JSONArray arr = json.getJSONArray("options");
				for (int i = 0; i < arr.length(); i++) {
					CheckQuestion c = new CheckQuestion();
					json = arr.getJSONObject(i);
					c.title = json.getString("text");
					checkQuestions.add(c);
				}
				// Single choice starts with the first option preselected, so an answer exists even
				// if the user never taps.
				if (!isMul) {
					checkQuestions.get(0).isCheck = true;
				}
				questionItemsAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public Question getData() {
		try {
			JSONObject json = new JSONObject(question.content);
			JSONArray arr = json.getJSONArray("options");
			boolean hasCheck = false;
			// Flags are matched to the freshly parsed options by index. This relies on
			// checkQuestions having been built from the same content in the same order.
			for (int i = 0; i < checkQuestions.size(); i++) {
				if (checkQuestions.get(i).isCheck) {
					arr.getJSONObject(i).put("checked", true);
					hasCheck = true;
				} else {
					arr.getJSONObject(i).put("checked", false);
				}
			}
			// A required question with nothing checked gets an empty answer. In every other case
			// the answer is {"options":[...]} with a "checked" flag on each option.
			if (question.isrequired.equals("1") && !hasCheck) {
				question.answer = "";
				return question;
			}
			JSONObject json_value = new JSONObject();
			json_value.put("options", arr);
			question.answer = json_value.toString();
			return question;
		} catch (Exception e) {
			// On any failure the question is returned with whatever answer it already held.
			return question;
		}
	}

}
