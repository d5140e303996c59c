package com.brinerex.jiangtunguanjia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.brinerex.jiangtunguanjia.R;

/**
 * Dialog whose show and dismiss always go through the shared DialogTask, so every open BaseDialog
 * is tracked in one list.
 */
public class BaseDialog extends Dialog {
	private Context mContext;

	Window window;
	DialogTask mDialogTask;
	OnDismissListener myOnDismissListener;
	private boolean isPauseClose = true;

	/**
	 * The context must be an Activity, since show() and showAllFill() cast it to one to read the
	 * display width.
	 */
	public BaseDialog(Context contenxt) {
		super(contenxt, R.style.BaseDialog);
		this.mContext = contenxt;
		init(android.R.style.Animation_Translucent);
	}
	
	public BaseDialog(Context contenxt,int anim) {
		super(contenxt, R.style.BaseDialog);
		this.mContext = contenxt;
		init(anim);
	}

	private void init(int anim) {
		mDialogTask = DialogTask.getInstance();
		// No-op default so show() always has a listener to install even if none was set.
		myOnDismissListener = new MyOnDismissListener() {
			@Override
			public void onDismiss() {
			}
		};
		window = this.getWindow();
		window.setWindowAnimations(anim);
	}

	public void setPauseClose(boolean is) {
		isPauseClose = is;
	}

	/**
	 * show the dialog, its width is 6/7 of the screen width.
	 */
	@Override
	public void show() {
		// Throws ClassCastException if the dialog was built with a non-Activity context.
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Integer division happens first: a width of 1080 gives 1080 / 7 = 154, times 6 = 924.
		lp.width = display.getWidth() / 7 * 6;
		this.getWindow().setAttributes(lp);
		mDialogTask.show(this);
		// The stored listener is handed to Dialog here, so a listener set after show() takes
		// effect only on the next show.
		super.setOnDismissListener(myOnDismissListener);
	}

	/***
	 * show the dialog,and width is fill screen
	 */
	public void showAllFill() {
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = display.getWidth();
		this.getWindow().setAttributes(lp);
		mDialogTask.show(this);
		super.setOnDismissListener(myOnDismissListener);
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		// Only stores the listener, any OnDismissListener; null is stored as null.
		myOnDismissListener = listener;
	}

	/***
	 * DO NOT INVOKE THIS METHOD, If you want to show or hide a dialog, please
	 * invoke {@link BaseDialog#show()} or {@link BaseDialog#dismiss()}
	 * 
	 * @param isfromUtils
	 */

	public void show(boolean isfromUtils) {
		if (isfromUtils) {
			super.show();
		}
	}

	/***
	 * DO NOT INVOKE THIS METHOD, If you want to show or hide a dialog, please
	 * invoke {@link BaseDialog#show()} or {@link BaseDialog#dismiss()}
	 * 
	 * @param isfromUtils
	 */
	public void dismiss(boolean isfromUtils) {
		if (isfromUtils) {
			super.dismiss();
		}
	}

	@Override
	public void dismiss() {
		// Goes through DialogTask so the dialog is also removed from its list before the real
		// dismiss.
		mDialogTask.close(this);
	}

	/**
	 * Adapts the platform callback to a no-argument onDismiss().
	 */
	public static abstract class MyOnDismissListener implements
			OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			onDismiss();
		}

		public abstract void onDismiss();
	}

}
