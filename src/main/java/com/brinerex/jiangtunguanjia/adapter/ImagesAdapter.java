/*
 * Shows a JSONArray of image entries as image_item rows, each holding one ImageView that
 * TCommmUtil.display fills in. Each entry's URI comes from its "image" key, or from "path" when
 * "image" is absent or JSON null.
 */
package com.brinerex.jiangtunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagesAdapter extends BaseAdapter {

	/**
	 * Held by reference. length() is read on each getCount call, so entries added to this same
	 * array are picked up.
	 */
	private JSONArray imageList;
	private Context context;
	private LayoutInflater layoutInflater;
	private ViewHolder viewHolder;

	public ImagesAdapter(JSONArray imageList, Context context) {
		this.imageList = imageList;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return imageList.length();
	}

	/**
	 * Never returns null. A position that the array cannot give as a JSONObject yields a new empty
	 * JSONObject instead.
	 */
	public Object getItem(int position) {
		JSONObject object = null;
		try {
			object = imageList.getJSONObject(position);
		} catch (Exception e) {
			object = new JSONObject();
		}
		return object;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.image_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.item_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			String uri = null;
			// isNull is true both when the key is absent and when it holds JSON null, so either
			// case falls back to "path". If "path" is also missing, getString throws and the catch
			// below handles it.
			if (imageList.getJSONObject(position).isNull("image")) {
				uri=imageList.getJSONObject(position).getString("path");
			}else{
				uri=imageList.getJSONObject(position).getString("image");
			}
			TCommmUtil.display(viewHolder.img,
					uri);
		} catch (Exception e) {
			// An entry that cannot be read shows the default icon, not a recycled row's image.
			TCommmUtil.display(viewHolder.img, null);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView img;
	}
}
