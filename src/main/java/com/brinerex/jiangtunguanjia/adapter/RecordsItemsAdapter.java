package com.brinerex.jiangtunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.entity.Record;

import java.util.List;

/**
 * Records of one patrol, for both the list and the gallery of PatrolInfoActivity: each row shows
 * the main photo, the description and the event time.
 */
public class RecordsItemsAdapter extends BaseAdapter {

    private List<Record> records;
    private Context context;
    private LayoutInflater layoutInflater;
    private ViewHolder viewHolder;

    public RecordsItemsAdapter(List<Record> records, Context context) {
        this.records = records;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        return records.size();
    }

    public Object getItem(int position) {
        return records.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflated without a parent, so the row gets the default layout params of whichever
     * ListView or Gallery holds it.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.records_items_adapter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.records_items_adapter_img);
            viewHolder.desc_txt = (TextView) convertView.findViewById(R.id.records_items_adapter_desc_txt);
            viewHolder.time_txt = (TextView) convertView.findViewById(R.id.records_items_adapter_time_txt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Record record = records.get(position);
        // An empty description falls back to the default "发现江豚", as on the record screen.
        viewHolder.desc_txt.setText(Util.isNull(record.desc) ? "发现江豚" : record.desc);
        viewHolder.time_txt.setText(record.eventtime);
        TCommmUtil.display(viewHolder.img, record.image, 5);
        return convertView;
    }

    private static class ViewHolder {
        ImageView img;
        TextView desc_txt;
        TextView time_txt;
    }
}
