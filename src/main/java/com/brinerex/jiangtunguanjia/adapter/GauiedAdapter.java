/*
 * Supplies a Gallery with four fixed full-size pages. Each position maps directly to one drawable,
 * and getView reuses a recycled ImageView by swapping only its image.
 */
package com.brinerex.jiangtunguanjia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brinerex.jiangtunguanjia.R;

/**
 * The four guide pages, each an image filling the gallery.
 */
public class GauiedAdapter extends BaseAdapter {

    private Context context;
    private int[] images = {R.drawable.guide_page_1, R.drawable.guide_page_2,
            R.drawable.guide_page_3, R.drawable.guide_page_4};

    public GauiedAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return images.length;
    }

    public Object getItem(int position) {
        // Returns the boxed drawable resource id, not a view; a position outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return images[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // Only a new view gets the layout params and FIT_XY, which stretches the page to fill
            // the gallery without keeping its aspect ratio; a recycled view already has both.
            imageView = new ImageView(context);
            // Gallery children need Gallery.LayoutParams.
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
                    Gallery.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageResource(images[position]);
        return imageView;
    }
}
