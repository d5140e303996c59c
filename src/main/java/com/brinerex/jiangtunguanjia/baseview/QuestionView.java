/*
 * Abstract base for the survey question views. Each subclass fills a Question's answer from its
 * own input and returns it from getData.
 */
package com.brinerex.jiangtunguanjia.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brinerex.jiangtunguanjia.entity.Question;

public abstract class QuestionView extends LinearLayout {

	public QuestionView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public QuestionView(Context context) {
		super(context);
	}
	
	public abstract Question getData();

}
