/*
 * Tracks open BaseDialog instances in one shared list, newest first, and does the real showing and
 * hiding through their show(true) and dismiss(true).
 */
package com.brinerex.jiangtunguanjia.dialog;

import java.util.LinkedList;

public class DialogTask {
	private LinkedList<BaseDialog> dialogTask = new LinkedList<BaseDialog>();

	private DialogTask() {

	}

	public static DialogTask getInstance() {
		return Holder.INSTANCE;
	}

	private static class Holder {
		public static DialogTask INSTANCE = new DialogTask();
	}

	public void show(BaseDialog mLifeDialog) {
		if (mLifeDialog != null) {
			int index = dialogTask.indexOf(mLifeDialog);
			if (index == -1) {
				dialogTask.addFirst(mLifeDialog);
				mLifeDialog.show(true);
			} else if (index > 0) {
				dialogTask.remove(index);
				close(mLifeDialog);
				show(mLifeDialog);
			}
		}
	}

	public void close(BaseDialog mLifeDialog) {
		if (mLifeDialog != null) {
			dialogTask.remove(mLifeDialog);
			mLifeDialog.dismiss(true);
		}
	}

	public void closeAll() {
		// iterate over a copy, close() removes from the list
		for (BaseDialog mLifeBaseDialog : new LinkedList<BaseDialog>(dialogTask)) {
			close(mLifeBaseDialog);
		}
	}
}
