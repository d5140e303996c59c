/*
 * Image viewer that splits the comma-separated "images" extra into a list, shows one
 * ImageDetailFragment per path in a swipeable pager, and keeps a row of dots in step with the
 * current page. The thumbnails list is shared by the adapter, the dots and the result returned to
 * the caller, and index tracks the shown page. The left title button returns the list as
 * "imagesList" together with the incoming "delete" flag. The right title button removes the
 * current image and rebuilds the pager and dots, or returns an empty list if it was the last
 * image.
 */
package com.brinerex.jiangtunguanjia;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.HackyViewPager;
import com.brinerex.jiangtunguanjia.baseview.ImageDetailFragment;
import com.brinerex.jiangtunguanjia.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责绑定ImageDetailFragment以及HackyViewPager
 */
public class GalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @Override
    protected int getLayoutID() {
        return R.layout.image_detail_pager;
    }

    @Override
    protected String getTitleContentByStr() {
        return "查看图片";
    }

    private HackyViewPager mPager;
    ImagePagerAdapter mAdapter;
    private ImageView[] indicators;
    LinearLayout indicatorLayout;

    /**
     * The adapter holds this same list, so changing it here changes the pages the adapter reports.
     */
    ArrayList<ImageEntity> thumbnails = new ArrayList<>();
    /**
     * Page on screen: taken from the "index" extra, then updated by onPageSelected and by
     * deletion.
     */
    int index = 0;

    @Override
    protected void init() {
        indicatorLayout = (LinearLayout) findViewById(R.id.layout_viewpager_indicator);
        // Must run after indicatorLayout is found and before the adapter is made, because it fills
        // thumbnails and builds the dots that setIndicator indexes.
        setData();
        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), thumbnails);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);

        // An index past the end highlights no dot, because setIndicator checks the bounds.
        index = getIntent().getIntExtra("index", 0);
        mPager.setCurrentItem(index);

        setIndicator(index);
    }

    @Override
    protected void getData() {

    }

    private void setData() {
        String images = getIntent().getStringExtra("images");
        // If Util.isNull reports the extra as null, thumbnails stays empty, giving no pages and no
        // dots. For example, "a.jpg,b.jpg" yields two entries.
        if (!Util.isNull(images)) {
            String[] imagePaths = images.split(",");
            for (int i = 0; i < imagePaths.length; i++) {
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.avatar = imagePaths[i];
                thumbnails.add(imageEntity);
            }
        }
        // 初始化小白点
        indicators = new ImageView[thumbnails.size()];
        indicatorLayout.removeAllViews();
        for (int i = 0; i < indicators.length; i++) {
            // 动态生成很多个ImageView,初始化Indicator
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_cycle_viewpager_indicator, null);

            indicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
            indicatorLayout.addView(view);
        }
    }

    /**
     * Creates each page on demand: getItem builds a new ImageDetailFragment from the entry's
     * avatar path.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public List<ImageEntity> imageEntities;

        public ImagePagerAdapter(FragmentManager fm, List<ImageEntity> fileList) {
            super(fm);
            this.imageEntities = fileList;
        }

        @Override
        public int getCount() {
            return imageEntities == null ? 0 : imageEntities.size();
        }

        @Override
        public Fragment getItem(int position) {
            ImageEntity imageEntity = imageEntities.get(position);
            String url = imageEntity.avatar;
            return ImageDetailFragment.newInstance(url);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setIndicator(position);
        index = position;
    }

    /**
     * 设置底部指示器状态小白点状态
     *
     * @param selectedPosition
     *            选中位置
     */
    private void setIndicator(int selectedPosition) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setImageResource(R.drawable.icon_point);
        }
        // With 3 dots, position 2 highlights the last dot, and position 3 leaves all dots plain
        // instead of throwing.
        if (indicators.length > selectedPosition) {
            indicators[selectedPosition].setImageResource(R.drawable.icon_point_pre);
        }
    }

    @Override
    protected void clearData() {

    }

    @Override
    public void onTitleLeftClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("imagesList", thumbnails);
        intent.putExtra("delete", getIntent().getBooleanExtra("delete", false));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTitleRightClick(View v) {
        // Ignores the click when index falls outside the list, for example when the list is empty.
        if (index < 0 || index >= thumbnails.size()) {
            return;
        }
        // Deleting the only image ends the gallery at once with an empty list, instead of leaving
        // an empty pager.
        if (thumbnails.size() == 1) {
            Intent intent = new Intent();
            intent.putExtra("imagesList", new ArrayList<ImageEntity>());
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        thumbnails.remove(index);
        // Setting a new adapter makes the pager rebuild its pages from the shortened list.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), thumbnails);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        // 初始化小白点
        indicators = new ImageView[thumbnails.size()];
        indicatorLayout.removeAllViews();
        for (int i = 0; i < indicators.length; i++) {
            // 动态生成很多个ImageView,初始化Indicator
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_cycle_viewpager_indicator, null);

            indicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
            indicatorLayout.addView(view);
        }
        // Steps back after a removal. For example, deleting index 2 of 4 shows index 1 of the 3
        // left. Deleting index 0 keeps 0, which now shows the former second image.
        if (index != 0) {
            index--;
        }
        setIndicator(index);
        mPager.setCurrentItem(index);

    }
}
