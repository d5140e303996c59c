/*
 * Walks the user through the unanswered questions stored for one question type and one reserve,
 * then saves the answers together with the record passed in. Each question gets its own view,
 * stacked in data_ll and tagged "question" plus its position; only one is visible at a time, and
 * moving back or forward toggles visibility rather than rebuilding views. The field index is
 * shared by getData, onClick, onBack, saveData and getView: it picks the visible view, decides the
 * button label and numbers the question titles. When there is nothing to ask, or the last question
 * is answered, the record is written to the database and handed back with RESULT_OK.
 */
package com.brinerex.jiangtunguanjia.patrol;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.ToastUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.NumberView;
import com.brinerex.jiangtunguanjia.baseview.QuestionCheckView;
import com.brinerex.jiangtunguanjia.baseview.QuestionTextView;
import com.brinerex.jiangtunguanjia.baseview.QuestionView;
import com.brinerex.jiangtunguanjia.dialog.NotifyDialog;
import com.brinerex.jiangtunguanjia.entity.Question;
import com.brinerex.jiangtunguanjia.entity.Record;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.db.sqlite.WhereBuilder;

public class PatrolQuestionActivity extends BaseActivity implements View.OnClickListener {
    TextView next_txt;
    LinearLayout data_ll;
    List<Question> questions;
    /**
     * Stays -1 until the first question is shown, and afterwards always points at the visible
     * question's tag and list position.
     */
    int index = -1;
    Record record;

    @Override
    protected void init() {
        data_ll = findViewById(R.id.data_ll);
        next_txt = findViewById(R.id.next_txt);
        next_txt.setOnClickListener(this);
        findViewById(R.id.back_txt).setOnClickListener(this);
    }

    @Override
    protected void getData() {

        try {

            record = (Record) getIntent().getSerializableExtra("record");
            String questiontype_ids = getIntent().getStringExtra("questiontype_ids");
            log(questiontype_ids);
            // The questions are filtered by both the type and the reserve chosen on the previous
            // screen; answered copies (with record_idss) are left out. If the record has no
            // reserve_ids, no rows match and the record is saved directly.
            questions = Util.getDbManager().selector(Question.class).where("questiontype_ids", "=", questiontype_ids).and("reserve_ids", "=", record.reserve_ids).and("record_idss", "=", null).findAll();
            // An empty list and a null list both take the else branch, so the screen closes
            // without showing anything.
            if (questions != null && questions.size() > 0) {
                index = 0;
                QuestionView view = getView(questions.get(index));
                view.setTag("question" + index);
                data_ll.addView(view);
                // With exactly one question there is no next step, so the button reads "完成" from
                // the start and its first click goes straight to saveData.
                if (questions.size() <= 1) {
                    next_txt.setText("完成");
                }
            } else {
                // No questions for this type: store the record as it is
                Util.getDbManager().save(record);
                setResult(RESULT_OK);
                finish();
            }


        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_txt:
                onBack();
                break;
            case R.id.next_txt:
                // True only while another question follows. With 3 questions, index 1 gives 3 > 2,
                // so the screen advances to index 2; at index 2, 3 > 3 is false, so the click
                // saves instead.
                if (questions != null && questions.size() > index + 1) {
                    QuestionView question = (QuestionView) (data_ll.findViewWithTag("question" + index));
                    // Only questions whose isrequired is "1" block moving on when their answer is
                    // empty. Optional questions may be skipped.
                    if (Util.isNull(question.getData().answer) && questions.get(index).isrequired.equals("1")) {
                        ToastUtil.getInstance().shortShow("必填问题，请先回答后再进入下一步");
                    } else {
                        // The view is hidden, not removed, so its answer is still there if the
                        // user comes back with onBack.
                        question.setVisibility(View.GONE);
                        index++;
                        // Reuse the view if this question was already shown before going back
                        QuestionView v1 = (QuestionView) (data_ll.findViewWithTag("question" + index));
                        if (v1 == null) {
                            v1 = getView(questions.get(index));
                            v1.setTag("question" + index);
                            data_ll.addView(v1);
                        } else {
                            v1.setVisibility(View.VISIBLE);
                        }
                        // After the step, the label shows whether this is the last question. For
                        // example, with 3 questions and index now 2, 2 + 1 >= 3 gives "完成".
                        if (index + 1 >= questions.size()) {
                            next_txt.setText("完成");
                        } else {
                            next_txt.setText("下一步");
                        }
                    }


                } else {
                    // Reached on the last question, or when questions is null.
                    saveData();
                }
                break;
        }
    }

    private void saveData() {
        try {
            QuestionView question = (QuestionView) (data_ll.findViewWithTag("question" + index));
            // onClick checks a required answer only when leaving a question, so the last question
            // needs the same check here before anything is written.
            if (Util.isNull(question.getData().answer) && questions.get(index).isrequired.equals("1")) {
                ToastUtil.getInstance().shortShow("必填问题，请先回答后再进入下一步");
            } else {
                // Each entry holds the answer read from the Question object, an empty desc, the
                // title and the question's ids, in list order.
                JSONArray questionInfos = new JSONArray();
                for (Question q : questions) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("answer", q.answer);
                    jsonObject.put("desc", "");
                    jsonObject.put("title", q.title);
                    jsonObject.put("question_ids", q.ids);
                    questionInfos.put(jsonObject);
                    // Linking each question to the record through record_idss marks it as
                    // answered, so the selector in getData no longer returns it.
                    q.record_idss = record.idss;
                    Util.getDbManager().save(q);
                }
                record.questionInfos = questionInfos.toString();
                record.questions = questions;
                Util.getDbManager().save(record);
                ToastUtil.getInstance().shortShow("保存成功");
                Intent intent = new Intent();
                intent.putExtra("record", record);
                // The record goes back in the result intent so the caller receives the version
                // that carries questionInfos.
                setResult(RESULT_OK, intent);
                finish();
            }


        } catch (Exception e) {
            // When saving fails, this record and the answers saved for it are removed, and any
            // other error is ignored. The screen stays open, and the user is shown no message.
            try {
                Util.getDbManager().delete(Question.class, WhereBuilder.b("record_idss", "=", record.idss));
                Util.getDbManager().delete(Record.class, WhereBuilder.b("idss", "=", record.idss));
            } catch (Exception ex) {


            }

        }

    }

    public void onBack() {

        // Stepping back shows the previous view and hides the one that was current, which now sits
        // at index + 1. Since a question follows, the label is reset to "下一步".
        if (index > 0) {
            index--;
            View v = data_ll.findViewWithTag("question" + index);
            if (v != null) {
                v.setVisibility(View.VISIBLE);

            }
            data_ll.findViewWithTag("question" + (index + 1)).setVisibility(View.GONE);

            next_txt.setText("下一步");
        } else {
            // On the first question, back closes the screen without setting a result and without
            // the confirm dialog.
            finish();
        }


    }

    /**
     * Question numbers start at index + 4, so the first question is labelled "4." and the third
     * "6.". Types "0" and "1" use the same check view and differ only in the boolean passed to
     * setData.
     */
    private QuestionView getView(Question question) {
        QuestionView view = null;
        switch (question.type) {
            case "0":
                view = new QuestionCheckView(PatrolQuestionActivity.this);
                ((QuestionCheckView) view).setData((index + 4) + ".", question, false);
                break;
            case "1":
                view = new QuestionCheckView(PatrolQuestionActivity.this);
                ((QuestionCheckView) view).setData((index + 4) + ".", question, true);
                break;
            case "2":
                view = new NumberView(PatrolQuestionActivity.this);
                ((NumberView) view).setTitle((index + 4) + ".", question);
                break;
            case "3":
                view = new QuestionTextView(PatrolQuestionActivity.this);
                ((QuestionTextView) view).setTitle((index + 4) + ".", question);
                break;
        }
        return view;
    }

    @Override
    public void onTitleLeftClick(View v) {
        // Confirming exit sets RESULT_OK with no intent, so a caller that reads the data gets
        // null. Cancelling only closes the dialog.
        new NotifyDialog(this, "提示", "您尚未完成记录，是否要退出？", "不退出", "退出").setNotifyDialogOnOkClick(new NotifyDialog.NotifyDialogOnOkClick() {
            @Override
            public void onOkClick(NotifyDialog dialog) {
                dialog.dismissDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancelClick(NotifyDialog dialog) {
                dialog.dismissDialog();


            }
        }).showDialog();
    }

    @Override
    protected String getTitleContentByStr() {
        return "巡护记录";
    }

    @Override
    protected void clearData() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the hardware back key, so it always goes through the exit dialog
        // instead of closing the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_patrol_question;
    }
}
