/*
 * Lists the user's patrol routes so one can be picked. getData reads locally stored Route rows
 * when there is no network, and otherwise posts "userroute" and shows the routes in the reply.
 * Pull-to-refresh runs getData again, while load-more is turned off. Tapping a row returns that
 * Route as "route" with RESULT_OK and closes the screen.
 */
package com.brinerex.jiangtunguanjia.patrol;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.adapter.SelectRouteAdapter;
import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.xview.XListView;
import com.brinerex.jiangtunguanjia.entity.ListRoute;
import com.brinerex.jiangtunguanjia.entity.Route;
import com.brinerex.jiangtunguanjia.http.CustomCallback;
import com.brinerex.jiangtunguanjia.http.MyRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class SelectRouteActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener
{
    XListView listview;
    SelectRouteAdapter selectRouteAdapter;
    /**
     * The adapter shares this list, so it is cleared and refilled in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    List<Route> routes = new ArrayList<Route>();

    @Override
    protected void init()
    {
        listview = (XListView) findViewById(R.id.listview);
        selectRouteAdapter = new SelectRouteAdapter(routes, this);
        listview.setAdapter(selectRouteAdapter);
        listview.setOnItemClickListener(this);
        listview.setXListViewListener(this);
        // Only pull-to-refresh is used, which is why onLoadMore does nothing.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        // The progress indicator stays until either the offline branch or onFinished hides it.
        showProgress();
    }

    @Override
    public void onRefresh()
    {
        getData();
    }

    @Override
    public void onLoadMore()
    {

    }

    @Override
    protected void getData()
    {
        try
        {
            if (!Util.isNetworkConnect())
            {
                List<Route> routeList = Util.getDbManager().findAll(Route.class);
                // An empty or missing local table leaves the current list as it is.
                if (routeList != null && routeList.size() > 0)
                {
                    routes.clear();
                    routes.addAll(routeList);
                    selectRouteAdapter.notifyDataSetChanged();
                }
                hideProgress();
                listview.stopRefresh();
                // Offline, the network request below is skipped.
                return;
            }
        } catch (Exception e)
        {
        }
        MyRequestParams myRequestParams = new MyRequestParams("userroute");
        x.http().post(myRequestParams, new CustomCallback<ListRoute>()
        {
            @Override
            public void onSuccess(ListRoute listRoute)
            {
                try
                {
                    super.onSuccess(listRoute);
                    if (isOk)
                    {
                        routes.clear();
                        routes.addAll(listRoute.routes);
                        selectRouteAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e)
                {

                }
            }

            @Override
            public void onFinished()
            {
                // Runs after success or failure, so the progress indicator and the refresh spinner
                // always stop.
                super.onFinished();
                hideProgress();
                listview.stopRefresh();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // List positions are one ahead of routes, because row 0 is not a route, so position 1
        // selects routes.get(0). Out-of-range taps are ignored.
        int newpos = position - 1;
        if (newpos >= 0 && newpos < routes.size())
        {
            Route route = routes.get(newpos);
            Intent intent = new Intent();
            intent.putExtra("route", route);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected String getTitleContentByStr()
    {
        return "选择路线";
    }

    @Override
    protected void clearData()
    {
        routes.clear();
        selectRouteAdapter.notifyDataSetChanged();
        // Both references are dropped, so nothing may use the adapter or list after this.
        selectRouteAdapter = null;
        listview = null;
    }

    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_select_path;
    }
}
