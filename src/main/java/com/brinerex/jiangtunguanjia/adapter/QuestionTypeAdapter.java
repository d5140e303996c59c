/*
 * Shows QuestionType entries as question_type_item rows, each with an icon, a name and a check
 * mark that reflects the entry's isCheck flag. The adapter only reads isCheck. A changed flag
 * shows on screen once the rows are bound again.
 */
package com.brinerex.jiangtunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.entity.QuestionType;

import java.util.List;

public class QuestionTypeAdapter extends BaseAdapter {

	/**
	 * Held by reference, so entries and their isCheck flags are read live from the caller's list.
	 */
	private List<QuestionType> questionTypes;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Overwritten on each getView call, so it holds only the last bound row's holder.
	 */
	private ViewHolder viewHolder;

	public QuestionTypeAdapter(List<QuestionType> questionTypes, Context context) {
		this.questionTypes = questionTypes;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return questionTypes.size();
	}

	public Object getItem(int position) {
		return questionTypes.get(position);
	}

	/**
	 * The id equals the position, so it does not follow an entry if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.question_type_item, null);
			viewHolder = new ViewHolder();
			viewHolder.type_img = (ImageView) convertView.findViewById(R.id.type_img);
			viewHolder.check_img = (ImageView) convertView.findViewById(R.id.check_img);
			viewHolder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		QuestionType questionType = questionTypes.get(position);
		// Both branches set an image, so a recycled row never keeps the previous entry's mark.
		// True picks list_button_xz_nor and false picks list_button_wxz_nor.
		if (questionType.isCheck) {
			viewHolder.check_img.setImageResource(R.drawable.list_button_xz_nor);
		}else{
			viewHolder.check_img.setImageResource(R.drawable.list_button_wxz_nor);
		}
		// Loads questionType.image into the icon, passing 5 and list_bg_moren_nor through to
		// TCommmUtil.display.
		TCommmUtil.display(viewHolder.type_img, questionType.image,5,R.drawable.list_bg_moren_nor);
		viewHolder.name_txt.setText(questionType.name);
		return convertView;
	}

	private static class ViewHolder {
		ImageView type_img;
		ImageView check_img;
		TextView name_txt;
	}
}
