package com.brinerex.jiangtunguanjia.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;

public class NotifyDialog {
	BaseDialog mDialog;
	TextView mBtnOk;
	TextView mBtnCancel;
	TextView mTip;
	TextView mTitle;
	View line1;
	NotifyDialogOnOkClick notifyDialogOnOkClick;

	public NotifyDialog setNotifyDialogOnOkClick(
			NotifyDialogOnOkClick notifyDialogOnOkClick) {
		this.notifyDialogOnOkClick = notifyDialogOnOkClick;
		return this;
	}

	public interface NotifyDialogOnOkClick {
		public void onOkClick(NotifyDialog dialog);

		public void onCancelClick(NotifyDialog dialog);
	}

	/**
	 * By default the dialog can be cancelled by back or by touching outside; the buttons do
	 * nothing by themselves, so the click callback must dismiss.
	 */
	public NotifyDialog(Context context) {
		mDialog = new BaseDialog(context);
		mDialog.setPauseClose(false);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		View view = View.inflate(context, R.layout.notify_dialog, null);
		line1 = view.findViewById(R.id.line1);
		mTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
		mTip = (TextView) view.findViewById(R.id.tv_dialog_tip);
		mBtnOk = (TextView) view.findViewById(R.id.btn_ok);
		mBtnCancel = (TextView) view.findViewById(R.id.btn_cancel);
		mDialog.setContentView(view);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback set, both buttons are ignored and the dialog stays open.
				if (notifyDialogOnOkClick != null) {
					notifyDialogOnOkClick.onOkClick(NotifyDialog.this);
				}
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (notifyDialogOnOkClick != null) {
					notifyDialogOnOkClick.onCancelClick(NotifyDialog.this);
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

	public NotifyDialog(Context context, String title) {
		this(context);
		// The title TextView already exists because this(context) inflated the layout first.
		mTitle.setText(title);
	}

	/***
	 * set dialog title and tip (every caller passes the title first)
	 * 
	 * @param context
	 * @param title
	 *            string that dialog's title
	 * @param tip
	 *            string that dialog's tip
	 */
	public NotifyDialog(Context context, String title, String tip) {
		this(context, title);
		mTip.setText(tip);
	}

	/***
	 * set title,dialog's tip string,btn_left string and btn_right string
	 * 
	 * @param context
	 * @param title
	 *            string that dialog's title
	 * @param tip
	 *            string that dialog's tip
	 * @param btn_left
	 *            string that dialog's left btn
	 * @param btn_right
	 *            string that dialog's right btn
	 */
	public NotifyDialog(Context context, String title, String tip,
			String btn_left, String btn_right) {
		this(context, title, tip);
		mBtnCancel.setText(btn_left);
		mBtnOk.setText(btn_right);
	}

	/**
	 * When iscancel is false, back and outside touches cannot close the dialog and the cancel
	 * button with its divider is hidden, leaving only the ok button.
	 */
	public NotifyDialog(Context context, boolean iscancel, String tip,
			String title, String btn_left, String btn_right) {
		this(context, title, tip, btn_left, btn_right);
		mDialog.setPauseClose(iscancel);
		mDialog.setCanceledOnTouchOutside(iscancel);
		mDialog.setCancelable(iscancel);
		if (!iscancel) {
			line1.setVisibility(View.GONE);
			mBtnCancel.setVisibility(View.GONE);
		}
	}

	/*
	 * @param context
	 * 
	 * @param onKeyListener
	 *            ,dialog's onKeyListener which is used just like like
	 *            {@link Dialog}
	 * 
	 * @param iscancel that this dialog can be cancel just like {@link Dialog}
	 * 
	 * @param tip ,string that dialog's tip
	 * 
	 * @param title that dialog's title
	 * 
	 * @param btn_left that dialog's left btn
	 * 
	 * @param btn_right that dialog's right btn
	 */

	public NotifyDialog(Context context,
			DialogInterface.OnKeyListener onKeyListener, boolean iscancel, String tip,
			String title, String btn_left, String btn_right) {
		// Applied after the iscancel setup; the key listener still sees key presses even when the
		// dialog is not cancelable.
		this(context, iscancel, tip, title, btn_left, btn_right);
		mDialog.setOnKeyListener(onKeyListener);

	}

	/***
	 * hide the cancel button and its divider, leaving only the ok button
	 * 
	 * @return dialog's own reference
	 */

	public NotifyDialog showSingleTip() {
		mBtnCancel.setVisibility(View.GONE);
		line1.setVisibility(View.GONE);
		return this;
	}

	/***
	 * show this dialog
	 * 
	 * @return itself
	 */
	public NotifyDialog showDialog() {
		mDialog.show();
		return this;
	}

	public void dismissDialog() {
		// Dismisses only while showing, so calling this twice is harmless.
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}
}
