/*
 * Keeps the caller's list by reference, so the caller changes the list and refreshes the adapter
 * to redraw it. The adapter never removes an entry itself: a tap on a delete mark only reports the
 * row's position through ImageDeleteInterface. Each new row stores a ViewHolder with its two image
 * views in the row's tag and gets its delete listener once; every bind updates the image, the
 * delete mark's visibility and its position tag.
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
import com.brinerex.jiangtunguanjia.base.Util;

import java.util.List;

/**
 * Editable photo grid over a list of paths. An empty "" entry is drawn as the add button; every
 * other entry is a photo with a delete mark.
 */
public class ImageAdapter extends BaseAdapter {

    public interface ImageDeleteInterface {
        /**
         * Receives the index the row was last bound to. The list stays unchanged unless the
         * listener edits it.
         */
        void imgDelete(int position);
    }

    private List<String> imagePath;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Holds only the holder of the row bound last; getView reassigns it before every use, so it
     * carries nothing between calls.
     */
    private ViewHolder viewHolder;
    private ImageDeleteInterface imageDeleteInterface;

    public ImageAdapter(List<String> imagePath, Context context) {
        this.imagePath = imagePath;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    public void setImageDeleteInterface(ImageDeleteInterface imageDeleteInterface) {
        this.imageDeleteInterface = imageDeleteInterface;
    }

    public int getCount() {
        return imagePath.size();
    }

    public Object getItem(int position) {
        return imagePath.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the item's root layout params are dropped and the grid
            // applies its defaults.
            convertView = layoutInflater.inflate(R.layout.image_adapter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.image_adapter_img);
            viewHolder.delete_img = (ImageView) convertView.findViewById(R.id.image_adapter_delete_img);
            // The position is read from the tag at click time, so a recycled row deletes its
            // current entry.
            viewHolder.delete_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap on the delete mark does nothing.
                    if (imageDeleteInterface != null) {
                        imageDeleteInterface.imgDelete((Integer) v.getTag());
                    }
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // For example, a row created for position 0 and later rebound to position 3 gets tag 3, so
        // its delete reports 3.
        viewHolder.delete_img.setTag(position);
        String path = imagePath.get(position);
        if (Util.isNull(path)) {
            // The add button: no delete mark.
            viewHolder.img.setImageResource(R.drawable.map_icon_pz_nor);
            viewHolder.delete_img.setVisibility(View.GONE);
        } else {
            // Any value that is not empty is treated as a loadable path for TCommmUtil.display.
            TCommmUtil.display(viewHolder.img, path);
            viewHolder.delete_img.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView img;
        ImageView delete_img;
    }
}
