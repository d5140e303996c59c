/*
 * Binds Route records to select_path_view rows, reusing rows through a ViewHolder kept in each
 * row's tag. Each row shows the route's name and its distance formatted by TCommmUtil.getDistance.
 * The Route itself is passed to a OneMapView along with 70 and 70. The badge is the same fixed
 * label and stroke_2b9afd background on every row, matching what HistoryItemsAdapter shows when a
 * patrol has route ids.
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
import com.brinerex.jiangtunguanjia.entity.Route;

import java.util.List;

public class SelectRouteAdapter extends BaseAdapter {

	/**
	 * Held by reference, so size and positions follow the caller's list.
	 */
	private List<Route> routes;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Overwritten on each getView call, so it holds only the last bound row's holder.
	 */
	private ViewHolder viewHolder;

	public SelectRouteAdapter(List<Route> routes, Context context) {
		this.routes = routes;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return routes.size();
	}

	public Object getItem(int position) {
		return routes.get(position);
	}

	/**
	 * The id equals the position, so it changes if routes are reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.select_path_view, null);
			viewHolder = new ViewHolder();
			viewHolder.oneMapView = (OneMapView) convertView
					.findViewById(R.id.one_map_view);

			viewHolder.history_items_name_txt = (TextView) convertView
					.findViewById(R.id.history_items_name_txt);
			viewHolder.history_items_distance_txt = (TextView) convertView
					.findViewById(R.id.history_items_distance_txt);
			viewHolder.history_items_type_txt = (TextView) convertView
					.findViewById(R.id.history_items_type_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Route route = routes.get(position);
		viewHolder.oneMapView.setPoint(route,
				70, 70);
		viewHolder.history_items_name_txt.setText(route.name);
		viewHolder.history_items_distance_txt.setText(TCommmUtil
				.getDistance(route.distance));
		// The label and background do not depend on the route, so every row gets the same badge.
		// Its text colour is not set here and stays whatever the layout gives it.
		viewHolder.history_items_type_txt.setText("指定路线");
		viewHolder.history_items_type_txt.setBackgroundResource(R.drawable.stroke_2b9afd);
		return convertView;
	}

	/**
	 * The ids looked up into these fields are the same history_items ids that HistoryItemsAdapter
	 * uses, found here inside select_path_view.
	 */
	private static class ViewHolder {
		TextView history_items_distance_txt;
		TextView history_items_name_txt;
		TextView history_items_type_txt;
		OneMapView oneMapView;
	}
}
