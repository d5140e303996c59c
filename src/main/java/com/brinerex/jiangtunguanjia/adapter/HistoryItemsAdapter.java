/*
 * Binds a list of Patrol records to rows of a list view, one history_items_view layout per record,
 * and reuses the rows the list hands back. getView keeps each row's child views in a ViewHolder
 * stored as the row's tag. It then fills in a name-and-date line, the desc text, the OneMapView
 * and a route-type badge. The adapter reads the list it was given in place, so getCount and
 * positions follow any later change the caller makes to that list.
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
import com.brinerex.jiangtunguanjia.base.TimeHelper;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.OneMapView;
import com.brinerex.jiangtunguanjia.entity.Patrol;

import java.util.List;

public class HistoryItemsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Held by reference, not copied. getCount, getItem and getView all index straight into it.
     */
    private List<Patrol> patrols;
    /**
     * Reassigned on every getView call, so between calls it holds only the holder of the most
     * recently bound row.
     */
    private ViewHolder viewHolder;

    public HistoryItemsAdapter(List<Patrol> patrols, Context context) {
        this.patrols = patrols;
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        return patrols.size();
    }

    public Object getItem(int id) {
        return patrols.get(id);
    }

    /**
     * The id is just the position, so a record's id changes if the list is reordered or items
     * before it are removed.
     */
    public long getItemId(int id) {
        return (long) id;
    }

    public View getView(int posion, View view, ViewGroup viewgroup) {
        Patrol patrol;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.history_items_view, null);
            viewHolder = new ViewHolder();
            viewHolder.oneMapView = (OneMapView) view.findViewById(R.id.one_map_view);

            viewHolder.history_items_name_txt = (TextView) view.findViewById(R.id.history_items_name_txt);
            viewHolder.history_items_distance_txt = (TextView) view.findViewById(R.id.history_items_distance_txt);
            viewHolder.history_items_type_txt = (TextView) view.findViewById(R.id.history_items_type_txt);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        patrol = patrols.get(posion);
        // This writes back into the Patrol itself. Once a record has an address, its name is
        // replaced by that address for good, not just for this row.
        if (!Util.isNull(patrol.address)) {
            patrol.name = patrol.address;
        }
        // Checked after the address step, so the fallback literal is used only when both address
        // and name fail Util.isNull.
        if (Util.isNull(patrol.name)) {
            patrol.name = "未知";
        }
        // The stop time is formatted as yyyy-MM-dd and appended directly after the name, with no
        // separator between them.
        viewHolder.history_items_name_txt.setText(patrol.name + TimeHelper.getInstance().dateToString(patrol.stoptime, "yyyy-MM-dd"));
        viewHolder.history_items_distance_txt.setText(patrol.desc);
        viewHolder.oneMapView.setPoint(patrol, 70, 70);

        // Both branches set the background, text and colour, so a recycled row never keeps the
        // badge style of the record it showed before. When Util.isNull reports route_ids, the
        // first style is chosen.
        if (Util.isNull(patrol.route_ids)) {
            viewHolder.history_items_type_txt.setBackgroundResource(R.drawable.stroke_98de32);
            viewHolder.history_items_type_txt.setText("随机路线");
            viewHolder.history_items_type_txt.setTextColor(TCommmUtil.getColor(R.color.c98ce32));
        } else {
            viewHolder.history_items_type_txt.setBackgroundResource(R.drawable.stroke_2b9afd);
            viewHolder.history_items_type_txt.setText("指定路线");
            viewHolder.history_items_type_txt.setTextColor(TCommmUtil.getColor(R.color.c2b9afd));
        }

        return view;
    }

    private static class ViewHolder {
        TextView history_items_distance_txt;
        TextView history_items_name_txt;
        TextView history_items_type_txt;
        OneMapView oneMapView;
    }

}
