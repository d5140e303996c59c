/*
 * Shows a one-button message in a BaseDialog that closes on back or an outside touch. The ok
 * button calls onConfrim on the registered ShowTipDialogInterface, which then has to close the
 * dialog; with no callback set the dialog dismisses itself. The title constructor sets the title
 * and makes both it and line_view visible.
 */
package com.brinerex.jiangtunguanjia.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;

public class ShowTipDialog {
	BaseDialog mDialog;
	TextView mBtnOk;
	TextView mTip;
	TextView mTitle;
	View line_view;
	LinearLayout data_ll;

	private ShowTipDialogInterface showTipDialogInterface;
	public interface ShowTipDialogInterface{
		public void onConfrim(ShowTipDialog showTipDialog);
	}

	public ShowTipDialog setShowTipDialogInterface(ShowTipDialogInterface showTipDialogInterface){
		this.showTipDialogInterface = showTipDialogInterface;
		return this;
	}

	public ShowTipDialog(Context context) {
		mDialog = new BaseDialog(context);
		mDialog.setPauseClose(false);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		View view = View.inflate(context, R.layout.show_tip_dialog, null);
		mTip = (TextView) view.findViewById(R.id.tv_dialog_tip);
		mTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
		line_view = view.findViewById(R.id.line_view);
		data_ll = (LinearLayout) view.findViewById(R.id.data_ll);
		mBtnOk = (TextView) view.findViewById(R.id.btn_ok);
		mDialog.setContentView(view);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(showTipDialogInterface != null){
					showTipDialogInterface.onConfrim(ShowTipDialog.this);
				}else {
					dismissDialog();
				}

			}
		});

	}

	/***
	 * set title
	 *
	 * @param context
	 * @param title
	 *            string, dialog's title
	 */

	public ShowTipDialog(Context context, String title,String content) {
		// Chains through the tip constructor, so content becomes the tip text before the title is
		// set.
		this(context,content);
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
		line_view.setVisibility(View.VISIBLE);
	}

	/***
	 * set dialog tip
	 *
	 * @param context
	 * @param tip
	 *            string that dialog's tip
	 */
	public ShowTipDialog(Context context, String tip) {
		this(context);
		mTip.setText(tip);
	}

	/**
	 * 显示
	 */
	public void showDialog() {
		mDialog.show();
	}

	public void dismissDialog() {
		// Only a showing dialog goes through BaseDialog.dismiss, which closes it through
		// DialogTask.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
