/*
 * Binds a list of Warn records to near_warn_view rows, reusing rows through a ViewHolder kept in
 * each row's tag. Each row shows the warning's title, its distance formatted by
 * TCommmUtil.getDistance and its addtime string as stored. The Warn itself is handed to a
 * OneMapView along with the values 70 and 70.
 */
package com.brinerex.jiangtunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.baseview.OneMapView;
import com.brinerex.jiangtunguanjia.entity.Warn;

import java.util.List;

public class NearWarnAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so size and positions follow the caller's list.
	 */
	private List<Warn> warns;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Overwritten on each getView call, so it holds only the last bound row's holder.
	 */
	private ViewHolder viewHolder;

	public NearWarnAdapter(List<Warn> warns, Context context) {
		this.warns = warns;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return warns.size();
	}

	public Object getItem(int position) {
		return warns.get(position);
	}

	/**
	 * The id equals the position, so it does not stay with a warning if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.near_warn_view, null);
			viewHolder = new ViewHolder();
			viewHolder.oneMapView = (OneMapView) convertView
					.findViewById(R.id.one_map_view);

			viewHolder.items_name_txt = (TextView) convertView
					.findViewById(R.id.items_name_txt);
			viewHolder.items_distance_txt = (TextView) convertView
					.findViewById(R.id.items_distance_txt);
			viewHolder.items_time_txt = (TextView) convertView
					.findViewById(R.id.items_time_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All four views are set on every bind, so a recycled row shows nothing left over from the
		// warning it held before.
		Warn warn = warns.get(position);
		
		viewHolder.oneMapView.setPoint(warn, 70, 70);
		viewHolder.items_name_txt.setText(warn.title);
		viewHolder.items_distance_txt.setText(TCommmUtil.getDistance(warn.distance));
		viewHolder.items_time_txt.setText(warn.addtime);
		return convertView;
	}

	private static class ViewHolder {

		TextView items_distance_txt;
		TextView items_name_txt;
		TextView items_time_txt;
		OneMapView oneMapView;
	}
}
