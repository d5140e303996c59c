/*
 * Lists Item objects from the caller's list, each row showing the item's name and a checked or
 * unchecked drawable according to item.check. The adapter only reads check; whoever owns the list
 * sets and clears it and must refresh the adapter for the change to show. Rows reuse recycled
 * views through a ViewHolder kept in the view's tag.
 */
package com.brinerex.jiangtunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.entity.Item;

import java.util.List;

/**
 * Rows of SelectItemsDialog: the item name and a mark showing whether it is the current choice.
 */
public class SelectItemsAdapter extends BaseAdapter {

    private List<Item> items;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Holds only the holder of the row bound last; getView reassigns it before each use.
     */
    private ViewHolder viewHolder;

    public SelectItemsAdapter(List<Item> items, Context context) {
        this.items = items;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the list applies its own default layout params to the
            // row.
            convertView = layoutInflater.inflate(R.layout.select_items_adapter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.name_txt = (TextView) convertView.findViewById(R.id.select_items_adapter_name_txt);
            viewHolder.check_img = (ImageView) convertView.findViewById(R.id.select_items_adapter_check_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Item item = items.get(position);
        viewHolder.name_txt.setText(item.name);
        // The dialog keeps exactly one item checked.
        if (item.check) {
            viewHolder.check_img.setImageResource(R.drawable.list_button_xz_nor);
        } else {
            viewHolder.check_img.setImageResource(R.drawable.list_button_wxz_nor);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView name_txt;
        ImageView check_img;
    }
}
