/*
 * A title bar that shows either one centered title or a two-tab header with a sliding cursor image
 * under the tabs. setTitleContent picks the mode, and in tab mode it sizes the cursor. Every click
 * goes through one onClick switch to the single OnTitleClick listener. Tab clicks also recolor the
 * labels and slide the cursor through setStatus. The setters return this so that calls can be
 * chained.
 */
package com.brinerex.jiangtunguanjia.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.Util;

/**
 * @ClassName: PreTitleView
 * @Description:
 * 标题栏
 */
public class PreTitleView extends LinearLayout implements View.OnClickListener {

	ImageView left_img;
	TextView middle_txt;
	TextView right_txt;
	ImageView right_img;
	View top_info_rl;
	TextView top_left_txt,top_right_txt;
	/**
	 * 滑块图片
	 */
	ImageView img_cursor;
	/**
	 * offset, currIndex and one all start at 0, so setStatus does not move the cursor until
	 * initImageView has set one.
	 */
	int offset = 0;// 动画图片偏移量
	/** 当前页卡编号 */
	int currIndex = offset;// 当前页卡编号
	/** 单个水平动画位移 */
	int one = offset * 2;

	public PreTitleView(Context context) {
		super(context);
		init(context);
	}

	public PreTitleView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	private void init(Context mContext) {
		inflate(mContext, R.layout.pre_title_view, this);
		left_img = (ImageView) findViewById(R.id.left_img);
		middle_txt = (TextView) findViewById(R.id.middle_txt);
		right_txt = (TextView) findViewById(R.id.right_txt);
		right_img = (ImageView) findViewById(R.id.right_img);
		top_info_rl = findViewById(R.id.top_info_rl);
		top_left_txt = (TextView) findViewById(R.id.top_left_txt);
		top_left_txt.setOnClickListener(this);
		top_right_txt = (TextView) findViewById(R.id.top_right_txt);
		top_right_txt.setOnClickListener(this);
		img_cursor = (ImageView) findViewById(R.id.img_cursor);
		left_img.setOnClickListener(this);
		right_txt.setOnClickListener(this);
		right_img.setOnClickListener(this);
	}
	
	/**
	 * Splits a 120dp strip evenly among the tabs. For example, if dip2px(120) gives 240 px and
	 * tabs is 2, the cursor becomes 120 px wide and each tab step is 120 px. The cast needs
	 * img_cursor to sit in a RelativeLayout.
	 */
	private void initImageView(int tabs) {
		int i = TCommmUtil.dip2px(120);
		RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) img_cursor
				.getLayoutParams();
		ll.width = i / tabs;
		img_cursor.setLayoutParams(ll);
		img_cursor.requestLayout();
		one=  i / tabs;
	}
	
	public void setStatus(int num){
		try {
			// Slides along x from the current tab's position to the target tab's position. With
			// one = 120, going from tab 0 to tab 1 animates from 0 to 120 px. currIndex is updated
			// first, so the next call starts from the new tab.
			Animation animation = new TranslateAnimation(one * currIndex, one * num,
					0, 0);
			currIndex = num;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			img_cursor.startAnimation(animation);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// The tab labels recolor and move the cursor only when a listener is set. With no
		// listener, every click is ignored.
		switch (v.getId()) {
		case R.id.left_img:
			if (null != mOnTitleClick) {
				mOnTitleClick.onTitleLeftClick(v);
			}
			break;
		case R.id.top_left_txt:
			if (null != mOnTitleClick) {
				top_left_txt.setTextColor(TCommmUtil.getColor(R.color.white));
				top_right_txt.setTextColor(TCommmUtil.getColor(R.color.c99_white));
				setStatus(0);
				mOnTitleClick.onLeftClick();
			}
			break;
		case R.id.top_right_txt:
			if (null != mOnTitleClick) {
				top_left_txt.setTextColor(TCommmUtil.getColor(R.color.c99_white));
				top_right_txt.setTextColor(TCommmUtil.getColor(R.color.white));
				setStatus(1);
				mOnTitleClick.onRightClick();
			}
			break;
		case R.id.right_img:
			if (null != mOnTitleClick) {
				mOnTitleClick.onTitleRightClick(v);
			}
			break;
		case R.id.right_txt:
			if (null != mOnTitleClick) {
				mOnTitleClick.onTitleRightClick(v);
			}
			break;
		}
	}

	private OnTitleClick mOnTitleClick;

	public interface OnTitleClick {
		public void onTitleLeftClick(View v);

		public void onTitleRightClick(View v);
		public void onLeftClick();
		public void onRightClick();
	}
	
	/**
	 * A title that Util.isNull does not flag shows the centered title. Otherwise the tab header is
	 * shown and its cursor is sized for two tabs.
	 */
	public PreTitleView setTitleContent(String title_str){
		if(!Util.isNull(title_str)){
			middle_txt.setText(title_str);
			middle_txt.setVisibility(View.VISIBLE);
			top_info_rl.setVisibility(View.GONE);
		}else{
			middle_txt.setVisibility(View.GONE);
			top_info_rl.setVisibility(View.VISIBLE);
			initImageView(2);
		}
		return this;
	}

	public void setRightTitleVisiable(int visiable) {
		right_txt.setVisibility(visiable);
		right_img.setVisibility(visiable);
	}

	public void setLeftImgVisiable(int visiable) {
		left_img.setVisibility(visiable);
	}

	/**
	 * Unlike the String overload, this changes only the text. The visibility of right_txt and
	 * right_img stays as it was.
	 */
	public PreTitleView setRightText(int r_id) {
		if (null != right_txt) {
			right_txt.setText(TCommmUtil.getString(r_id));
		}
		return this;
	}

	/**
	 * The right text and the right image are exclusive: showing the text hides the image, and
	 * setRightImg does the reverse.
	 */
	public PreTitleView setRightText(String r_text) {
		if (null != right_txt) {
			right_txt.setVisibility(View.VISIBLE);
			right_img.setVisibility(View.GONE);
			right_txt.setText(r_text);
		}
		return this;
	}

	public PreTitleView setRightImg(int img_id) {
		if (null != right_img) {
			right_img.setVisibility(View.VISIBLE);
			right_txt.setVisibility(View.GONE);
			right_img.setImageResource(img_id);
		}
		return this;
	}

	/**
	 * A null argument keeps the listener already set, so this method cannot clear it.
	 */
	public PreTitleView setOnTitleClick(OnTitleClick mOnTitleClick) {
		if (null != mOnTitleClick) {
			this.mOnTitleClick = mOnTitleClick;
		}
		return this;
	}

}
