/*
 * Shows a progress dialog whose seek bar and percentage label are set by setMaxProcee and
 * setProcess; by default back and outside touches do not close it.
 */
package com.brinerex.jiangtunguanjia.dialog;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;

public class WaittingDialog {
	BaseDialog dialog;
	TextView tv_dialog_waiting_time;
	SeekBar seekBar;

	public WaittingDialog(Context context) {
		dialog = new BaseDialog(context);
		dialog.setPauseClose(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		View view = View.inflate(context, R.layout.view_dialog_waitting, null);
		tv_dialog_waiting_time = (TextView) view
				.findViewById(R.id.tv_dialog_waiting_time);
		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		dialog.setContentView(view);
	}

	/**
	 * Passing true makes the dialog cancelable.
	 */
	public WaittingDialog(Context context, boolean cancelable) {
		this(context);
		dialog.setPauseClose(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setCancelable(cancelable);
	}

	public WaittingDialog setMaxProcee(int max) {
		seekBar.setMax(max);
		return this;
	}

	public WaittingDialog setProcess(int process) {
		seekBar.setProgress(process);
		// The label shows the process as a truncated whole percent of the bar's current max: max
		// 200 and process 50 give 25%. Call setMaxProcee first, because the label reads the max at
		// this point.
		tv_dialog_waiting_time.setText((int) (process * 100.0f / seekBar
				.getMax()) + "%");
		return this;
	}

	public void showDialog() {
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
