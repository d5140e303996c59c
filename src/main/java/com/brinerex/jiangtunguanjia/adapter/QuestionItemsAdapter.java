package com.brinerex.jiangtunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.entity.CheckQuestion;

import java.util.List;

/**
 * Options of a choice question: each row shows the option text and a checked or unchecked mark
 * taken from isCheck.
 */
public class QuestionItemsAdapter extends BaseAdapter {

    private List<CheckQuestion> checkQuestions;
    private Context context;
    private LayoutInflater layoutInflater;
    private ViewHolder viewHolder;
    /**
     * Set by QuestionCheckView; the owner does the single or multiple choosing, the rows only
     * show isCheck.
     */
    private boolean isMulChoose;

    public QuestionItemsAdapter(List<CheckQuestion> checkQuestions, Context context) {
        this.checkQuestions = checkQuestions;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    public void setMulChoose(boolean isMulChoose) {
        this.isMulChoose = isMulChoose;
    }

    public int getCount() {
        return checkQuestions.size();
    }

    public Object getItem(int position) {
        return checkQuestions.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.question_items_adapter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.check_img = (ImageView) convertView.findViewById(R.id.question_items_adapter_check_img);
            viewHolder.title_txt = (TextView) convertView.findViewById(R.id.question_items_adapter_title_txt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CheckQuestion checkQuestion = checkQuestions.get(position);
        // Both branches set the mark, so a recycled row never keeps the previous state.
        if (checkQuestion.isCheck) {
            viewHolder.check_img.setImageResource(R.drawable.list_button_xz_nor);
        } else {
            viewHolder.check_img.setImageResource(R.drawable.list_button_wxz_nor);
        }
        viewHolder.title_txt.setText(checkQuestion.title);
        return convertView;
    }

    private static class ViewHolder {
        ImageView check_img;
        TextView title_txt;
    }
}
