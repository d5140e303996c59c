/*
 * Lets the user pick one Item from a list shown in a BaseDialog and hands the pick to a
 * SelectItemsDialogInterface on ok. The selection is kept both as the check flag on each Item and
 * as the item and index fields, and onItemClick keeps them in step before refreshing the adapter.
 * Cancel dismisses; ok with nothing picked shows the title as a toast instead of calling back, and
 * with no callback set ok does nothing.
 */
package com.brinerex.jiangtunguanjia.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.adapter.SelectItemsAdapter;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.ToastUtil;
import com.brinerex.jiangtunguanjia.entity.Item;

import java.util.ArrayList;
import java.util.List;

public class SelectItemsDialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public interface SelectItemsDialogInterface {
		void onOkClick(SelectItemsDialog dialog, Item item, int index);
	}

	/**
	 * The current pick: item stays null until a valid row is chosen, while index holds whatever
	 * the constructor was given, even out of range.
	 */
	Item item = null;
	int index = -1;
	SelectItemsDialogInterface selectItemsDialogInterface;

	public SelectItemsDialog setSelectItemsDialogInterface(
			SelectItemsDialogInterface onOkClick) {
		this.selectItemsDialogInterface = onOkClick;
		return this;
	}

	BaseDialog mDialog;
	TextView mBtnOk;
	TextView btn_cancel;
	String title;
	List<Item> items = new ArrayList<Item>();
	SelectItemsAdapter selectItemsAdapter;
	private ListView padListView;
	View view;
	
	public SelectItemsDialog(Context context) {
		mDialog = new BaseDialog(context);
		mDialog.setPauseClose(false);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		view = View.inflate(context, R.layout.select_items_dialog, null);
		mBtnOk = (TextView) view.findViewById(R.id.btn_ok);
		mDialog.setContentView(view);
		mBtnOk.setOnClickListener(this);
		btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
	}
	
	public SelectItemsDialog(Context context,List<Item> items, String title,int index) 
	{
		this(context);
		((TextView) view.findViewById(R.id.title)).setText(title);
		// The list is copied but the Item objects are shared, so setting check here also changes
		// the caller's items.
		this.items.addAll(items);
		this.index = index;
		// With 3 items, index 2 pre-checks the third item; index -1 or 3 leaves nothing checked
		// and item null.
		if (0 <= this.index && this.index < this.items.size()) 
		{
			this.items.get(this.index).check = true;
			item = this.items.get(this.index);
		}
		this.title = title;
		padListView = (ListView) view.findViewById(R.id.select_withfat_range_list);
		selectItemsAdapter = new SelectItemsAdapter(this.items, context);
		padListView.setAdapter(selectItemsAdapter);
		padListView.setOnItemClickListener(this);
		// More than 8 items fixes the list height at 400 dp converted to pixels; shorter lists
		// keep the layout's height.
		if(items.size() > 8){
			LinearLayout.LayoutParams linearP = (LinearLayout.LayoutParams) padListView.getLayoutParams();
			linearP.height = TCommmUtil.dip2px(400);
			padListView.requestLayout();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (0 <= position && position < items.size()) 
		{
			items.get(position).check = true;
			item = items.get(position);
			index = position;
			// Clears every other row's check so only the tapped row stays checked.
			for (int i = 0; i < items.size(); i++) 
			{
				if (i != position) 
				{
					items.get(i).check = false;
				}
			}
			selectItemsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.btn_cancel:
			dismissDialog();
			break;
		case R.id.btn_ok:
			if (selectItemsDialogInterface != null) {
				if (item == null) {
					ToastUtil.getInstance().shortShow(title);
					return;
				}
				selectItemsDialogInterface.onOkClick(SelectItemsDialog.this,
						item, index);
			}
			break;
		default:
			break;
		}
	}

	public void showDialog() {
		mDialog.show();
	}

	public void dismissDialog() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
