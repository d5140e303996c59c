package com.brinerex.jiangtunguanjia.baseview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;

/**
 * One page of GalleryActivity: shows a single image, a local path or a server url.
 */
public class ImageDetailFragment extends Fragment {

    private String mImageUrl;
    private ImageView mImageView;

    /**
     * The url travels in the arguments, so the page survives being recreated by the pager.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        // Build pages through this method. The system recreates fragments with the empty
        // constructor, and only the arguments come back.
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing url becomes "", which display shows as the default icon instead of throwing.
        mImageUrl = getArguments() != null ? getArguments().getString("url", "") : "";
        if (mImageUrl == null) {
            mImageUrl = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageView) v.findViewById(R.id.image_detail_img);
        // The view is rebuilt in each onCreateView, so the image loads again whenever the pager
        // recreates the page.
        TCommmUtil.display(mImageView, mImageUrl);
        return v;
    }
}
