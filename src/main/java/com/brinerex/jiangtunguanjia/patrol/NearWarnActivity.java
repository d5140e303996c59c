/*
 * Shows nearby warnings as a paged list of 10 per page, with pull-to-refresh and load-more. The
 * page number drives both data sources. Without a network connection, pages are read from the
 * local Warn table; otherwise they are posted to the "warningmessage/list" endpoint. Page 1
 * replaces the list and later pages append to it. Tapping a row opens WarnInfoActivity with that
 * warning. clearData drops the list, adapter and view, and onFinished checks for the view being
 * null before stopping the refresh and load indicators.
 */
package com.brinerex.jiangtunguanjia.patrol;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.adapter.NearWarnAdapter;
import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.xview.XListView;
import com.brinerex.jiangtunguanjia.entity.ListWarn;
import com.brinerex.jiangtunguanjia.entity.Warn;
import com.brinerex.jiangtunguanjia.http.CustomCallback;
import com.brinerex.jiangtunguanjia.http.MyRequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * 附近预警
 *
 */
public class NearWarnActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    List<Warn> warns = new ArrayList<>();
    NearWarnAdapter nearWarnAdapter;
    XListView listview;
    /**
     * The page number is 1-based: onRefresh resets it to 1 and onLoadMore increments it before
     * fetching.
     */
    int pagenumber = 1;

    @Override
    protected void init() {
        listview = (XListView) findViewById(R.id.listview);

        nearWarnAdapter = new NearWarnAdapter(warns, this);
        listview.setAdapter(nearWarnAdapter);
        listview.setOnItemClickListener(this);

        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);

        // Both branches of getData hide this progress indicator, the offline one directly and the
        // network one in onFinished.
        showProgress();
    }

    @Override
    public void onRefresh() {
        pagenumber = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        pagenumber++;
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's positions are shifted by one relative to `warns`, so position 1 maps to
        // warns[0], and anything outside the range is ignored.
        position = position - 1;
        if (position >= 0 && position < warns.size()) {
            Warn warn = warns.get(position);
            Intent intent = new Intent(this, WarnInfoActivity.class);
            intent.putExtra("warn", warn);
            startActivity(intent);
        }
    }

    @Override
    protected void getData() {
        try {
            // If the local read throws, the catch below lets execution fall through to the network
            // request.
            if (!Util.isNetworkConnect()) {
                // Newest ids come first, and the offset skips earlier pages, so page 3 reads rows
                // 21 to 30. The local variable shadows the field, which is why the field is
                // reached through `this`.
                List<Warn> warns = Util.getDbManager().selector(Warn.class).orderBy("id", false).limit(10).offset((pagenumber - 1) * 10).findAll();
                // An empty local page leaves the displayed list unchanged, even on a refresh.
                if (warns != null && warns.size() > 0) {
                    if (pagenumber == 1) {
                        this.warns.clear();
                    }
                    this.warns.addAll(warns);
                    nearWarnAdapter.notifyDataSetChanged();
                }

                hideProgress();
                listview.stopRefresh();
                listview.stopLoadMore();
                return;
            }
        } catch (Exception e) {
        }

        Map<String, String> maps = new HashMap<>();
        maps.put("pagenumber", String.valueOf(pagenumber));
        maps.put("pagesize", "10");

        MyRequestParams myRequestParams = new MyRequestParams("warningmessage/list", maps);

        x.http().post(myRequestParams, new CustomCallback<ListWarn>() {
            @Override
            public void onSuccess(ListWarn listWarn) {
                try {
                    super.onSuccess(listWarn);
                    // isOk is read only after super.onSuccess has run. On page 1 the list is
                    // replaced; on later pages the new warnings are appended.
                    if (isOk) {
                        if (pagenumber == 1) {
                            warns.clear();
                        }
                        warns.addAll(listWarn.warns);
                        nearWarnAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                hideProgress();
                // The screen may have been left meanwhile, and clearData has let go of the list.
                if (listview == null) return;
                listview.stopRefresh();
                listview.stopLoadMore();
            }
        });
    }

    @Override
    protected String getTitleContentByStr() {
        return "附近预警";
    }

    @Override
    protected void clearData() {
        warns.clear();
        nearWarnAdapter.notifyDataSetChanged();
        // After clearData, any callback still in flight would hit null fields: its exception is
        // swallowed in onSuccess, and onFinished stops at the null list.
        warns = null;
        nearWarnAdapter = null;
        listview = null;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_near_warn;
    }
}
