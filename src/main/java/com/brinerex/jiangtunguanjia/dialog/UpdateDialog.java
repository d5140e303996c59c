package com.brinerex.jiangtunguanjia.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;

public class UpdateDialog {
	BaseDialog mDialog;
	TextView mBtnOk;
	TextView mBtnCancel;
	TextView mTip;
	TextView mTitle;
	View line2;
	NotifyDialogOnOkClick notifyDialogOnOkClick;

	public UpdateDialog setNotifyDialogOnOkClick(
			NotifyDialogOnOkClick notifyDialogOnOkClick) {
		this.notifyDialogOnOkClick = notifyDialogOnOkClick;
		return this;
	}

	public interface NotifyDialogOnOkClick {
		public void onOkClick(UpdateDialog dialog);

		public void onCancelClick(UpdateDialog dialog);
	}

	/**
	 * Same layout roles as NotifyDialog, using line2 as the divider next to the cancel button.
	 */
	public UpdateDialog(Context context) {
		mDialog = new BaseDialog(context);
		mDialog.setPauseClose(false);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		View view = View.inflate(context, R.layout.update_dialog, null);
		line2 = view.findViewById(R.id.line2);
		mTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
		mTip = (TextView) view.findViewById(R.id.tv_dialog_tip);
		mBtnOk = (TextView) view.findViewById(R.id.btn_ok);
		mBtnCancel = (TextView) view.findViewById(R.id.btn_cancel);
		mDialog.setContentView(view);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback set, neither button closes the dialog.
				if (notifyDialogOnOkClick != null) {
					notifyDialogOnOkClick.onOkClick(UpdateDialog.this);
				}
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (notifyDialogOnOkClick != null) {
					notifyDialogOnOkClick.onCancelClick(UpdateDialog.this);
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

	public UpdateDialog(Context context, String title) {
		this(context);
		mTitle.setText(title);
	}

	/***
	 * set dialog tip
	 * 
	 * @param context
	 * @param tip
	 *            string that dialog's tip
	 * @param title
	 *            string that dialog's title
	 */
	public UpdateDialog(Context context, String tip, String title) {
		this(context, title);
		mTip.setText(tip);
	}

	/***
	 * set title,dialog's tip string,btn_left string and btn_right string
	 * 
	 * @param context
	 * @param tip
	 *            string that dialog's tip
	 * @param title
	 *            string that dialog's title
	 * @param btn_left
	 *            string that dialog's left btn
	 * @param btn_right
	 *            string that dialog's right btn
	 */
	public UpdateDialog(Context context, String tip, String title,
                        String btn_left, String btn_right) {
		this(context, tip, title);
		mBtnCancel.setText(btn_left);
		mBtnOk.setText(btn_right);
	}

	/**
	 * When iscancel is false, the update must be handled through the ok button: back, outside
	 * touches and the cancel button are all disabled.
	 */
	public UpdateDialog(Context context, boolean iscancel, String tip,
                        String title, String btn_left, String btn_right) {
		this(context, tip, title, btn_left, btn_right);
		mDialog.setPauseClose(iscancel);
		mDialog.setCanceledOnTouchOutside(iscancel);
		mDialog.setCancelable(iscancel);
		if (!iscancel) {
			line2.setVisibility(View.GONE);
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
	 *
	 * @param tip ,string that dialog's tip
	 * 
	 * @param title that dialog's title
	 * 
	 * @param btn_left that dialog's left btn
	 * 
	 * @param btn_right that dialog's right btn
	 */

	public UpdateDialog(Context context,
                        DialogInterface.OnKeyListener onKeyListener, boolean iscancel, String tip,
                        String title, String btn_left, String btn_right) {
		// Applied last, so the key listener can react to back even when the dialog cannot be
		// cancelled.
		this(context, iscancel, tip, title, btn_left, btn_right);
		mDialog.setOnKeyListener(onKeyListener);

	}

	/***
	 * show this dialog
	 */
	public void showDialog() {
		mDialog.show();
	}

	public void dismissDialog() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
