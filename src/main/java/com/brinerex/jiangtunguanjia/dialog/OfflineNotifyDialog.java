/*
 * Builds a notice in a BaseDialog from the offline layout that cannot be closed by back or by
 * touching outside, so it stays until something dismisses it. Both buttons only forward to the
 * registered NotifyDialogOnOkClick, which must close the dialog itself; with no listener set, the
 * buttons do nothing.
 */
package com.brinerex.jiangtunguanjia.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;

public class OfflineNotifyDialog {
	BaseDialog mDialog;
	Button mBtnOk;
	Button mBtnCancel;
	TextView mContent;
	NotifyDialogOnOkClick notifyDialogOnOkClick;

	public OfflineNotifyDialog setNotifyDialogOnOkClick(NotifyDialogOnOkClick notifyDialogOnOkClick){
		this.notifyDialogOnOkClick = notifyDialogOnOkClick ;
		return this;
	}

	public interface NotifyDialogOnOkClick {
		public void onOkClick(OfflineNotifyDialog dialog);
		public void onCancelClick(OfflineNotifyDialog dialog);
	}

	public OfflineNotifyDialog(Context context, String tip){
		mDialog = new BaseDialog(context);
		mDialog.setPauseClose(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		View view = View.inflate(context, R.layout.offline_notify_dialog, null);
		mContent = (TextView) view.findViewById(R.id.tv_dialog_edit_title);
		mContent.setText(tip);
		mBtnOk = (Button) view.findViewById(R.id.btn_ok);
		mBtnCancel = (Button)view.findViewById(R.id.btn_cancel);
		mDialog.setContentView(view);
		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(notifyDialogOnOkClick != null){
					notifyDialogOnOkClick.onOkClick(OfflineNotifyDialog.this);
				}
			}
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(notifyDialogOnOkClick != null){
					notifyDialogOnOkClick.onCancelClick(OfflineNotifyDialog.this);
				}
			}
		});
	}


	/**
	 * The parameter is the message text, not an Android Context; null keeps the text currently
	 * shown, which is first set from the constructor's tip.
	 */
	public OfflineNotifyDialog setContextText(String context){
		if(context != null){
			mContent.setText(context);
		}
		return this;
	}

	/**
	 * Changes only the ok button label; null keeps the label already shown.
	 */
	public OfflineNotifyDialog setBtnText(String btnText){
		if(btnText != null){
			mBtnOk.setText(btnText);
		}
		return this;
	}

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
