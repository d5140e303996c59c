/*
 * Shows the history of finished patrols in a pull-to-refresh list, loading in two stages. getData
 * reads the stored patrols on a background thread, attaches their records and questions, and
 * builds a summary for each. It then hands off on the UI thread to getOnlineData, which asks the
 * server with the current route and day filters and replaces the list when the reply is accepted.
 * The adapter shares the patrols field, so every change clears and refills that list and then
 * notifies the adapter. A long press deletes the item on the server, a tap opens its details, and
 * the two filter rows change the query before reloading.
 */
package com.brinerex.jiangtunguanjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.adapter.HistoryItemsAdapter;
import com.brinerex.jiangtunguanjia.base.BaseFragment;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.TimeHelper;
import com.brinerex.jiangtunguanjia.base.ToastUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.xview.XListView;
import com.brinerex.jiangtunguanjia.dialog.NotifyDialog;
import com.brinerex.jiangtunguanjia.dialog.SelectItemsDialog;
import com.brinerex.jiangtunguanjia.entity.Item;
import com.brinerex.jiangtunguanjia.entity.ListPatrol;
import com.brinerex.jiangtunguanjia.entity.Patrol;
import com.brinerex.jiangtunguanjia.entity.Question;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.http.CustomCallback;
import com.brinerex.jiangtunguanjia.http.MyRequestParams;
import com.brinerex.jiangtunguanjia.patrol.PatrolInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.x;

public class HistoryFragment extends BaseFragment implements AdapterView.OnItemLongClickListener,
        XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {

    XListView listview;
    /**
     * The adapter holds this same list object, so it is never reassigned. Updates clear and refill
     * it, then call notifyDataSetChanged.
     */
    List<Patrol> patrols = new ArrayList<>();
    HistoryItemsAdapter historyItemsAdapter;
    TextView time_txt;
    TextView path_txt;
    /**
     * Index 1 is the second option built in onClick ("30" days), matching the default of
     * show_days. path_index 0 matches the default patrol_type "0". Each index and its value must
     * change together.
     */
    int time_index = 1;
    int path_index = 0;
    /**
     * Both filters are sent only in getOnlineData. The local database query ignores them.
     */
    String patrol_type = "0";
    String show_days = "30";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        listview = (XListView) view.findViewById(R.id.listview);

        historyItemsAdapter = new HistoryItemsAdapter(patrols, getMyContext());
        listview.setAdapter(historyItemsAdapter);
        listview.setOnItemClickListener(HistoryFragment.this);
        listview.setPullRefreshEnable(true);
        // Paging is off, which is why onLoadMore does nothing.
        listview.setPullLoadEnable(false);
        listview.setOnItemLongClickListener(HistoryFragment.this);
        listview.setXListViewListener(HistoryFragment.this);

        view.findViewById(R.id.path_rl).setOnClickListener(this);
        view.findViewById(R.id.time_rl).setOnClickListener(this);

        time_txt = (TextView) view.findViewById(R.id.time_txt);
        path_txt = (TextView) view.findViewById(R.id.path_txt);

        // lazyLoad does nothing until the views above exist and the fragment is visible. It clears
        // isPrepared, so the automatic load runs once; later reloads come from pull-to-refresh or
        // a filter choice.
        isPrepared = true;
        lazyLoad();
        return view;
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        isPrepared = false;
        showProgress();
        getData();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // position 0 is the list header
        if (position - 1 >= 0 && position - 1 < patrols.size()) {
            new NotifyDialog(getMyContext(), "提示", "确定要删除吗", "不删除", "删除").setNotifyDialogOnOkClick(new NotifyDialog.NotifyDialogOnOkClick() {
                @Override
                public void onOkClick(NotifyDialog notifyDialog) {
                    notifyDialog.dismissDialog();
                    // The index is captured at the long press. delete removes that index only
                    // after the server confirms.
                    delete(patrols.get(position - 1).ids, position - 1);
                }

                @Override
                public void onCancelClick(NotifyDialog notifyDialog) {
                    notifyDialog.dismissDialog();
                }
            }).showDialog();
            return true;
        }
        // Returning false leaves the long press unconsumed when no patrol row was hit.
        return false;
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onLoadMore() {

    }

    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This local list shadows the field. It holds only rows with a non-empty
                    // stoptime, newest id first. The field is touched only inside runOnUiThread
                    // below.
                    final List<Patrol> patrols = Util.getDbManager().selector(Patrol.class).where("stoptime", "!=", "").orderBy("id", false).findAll();
                    if (patrols != null && patrols.size() > 0) {
                        for (Patrol patrol : patrols) {
                            int picRecordNum = 0;
                            int recordNum = 0;
                            // Records are matched through the local idss key, not the server ids.
                            List<Record> records = Util.getDbManager().selector(Record.class).where("patrol_idss", "=", patrol.idss).orderBy("id", false).findAll();
                            if (records != null && records.size() > 0) {
                                for (Record record : records) {
                                    List<Question> questions = Util.getDbManager().selector(Question.class).where("record_idss", "=", record.idss).orderBy("id", false).findAll();
                                    if (questions != null && questions.size() > 0) {
                                        record.questions.addAll(questions);
                                    } else {
                                        // A record with no questions gets a fixed description
                                        // instead.
                                        record.desc = "普通事件";
                                    }
                                    // Records of type "0" count into picRecordNum and all others
                                    // into recordNum. For example, three records of type "1" and
                                    // one of type "0" give recordNum 3 and picRecordNum 1 in the
                                    // summary.
                                    if (record.type.equals("0")) {
                                        picRecordNum++;
                                    } else {
                                        recordNum++;
                                    }

                                    // A record with no server id falls back to its local idss, so
                                    // later code always finds an id.
                                    if(Util.isNull(record.ids)){
                                        record.ids = record.idss;
                                    }

                                }
                                patrol.records.addAll(records);
                            }
                            // Only patrols with status 0 get a rebuilt summary. Others keep the
                            // desc read from the database.
                            if (patrol.status == 0) {
                                String time = TimeHelper.getInstance().getTime(patrol.starttime, patrol.stoptime);
                                patrol.desc = TCommmUtil.getDistance(patrol.distance) + "，" + time + "，" + recordNum + "记录，" + picRecordNum + "照片";
                            }
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is swapped on the UI thread because the adapter reads
                                // it there.
                                HistoryFragment.this.patrols.clear();
                                HistoryFragment.this.patrols.addAll(patrols);
                                historyItemsAdapter.notifyDataSetChanged();
                                hideProgress();
                                listview.stopRefresh();
                                // The progress and refresh indicator are cleared here when local
                                // rows exist; otherwise getOnlineData clears them when it ends.
                                getOnlineData();
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With no local rows, the progress shown by lazyLoad or a filter
                                // stays up until getOnlineData ends it.
                                getOnlineData();
                            }
                        });
                    }
                } catch (Exception e) {
                    // The screen may have been left meanwhile; then there is no activity to go on.
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getOnlineData();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the current route and time filters. On success, the server list fully replaces the
     * displayed one. With no network, the local list stays. Either way the progress ends.
     */
    private void getOnlineData() {
        if (Util.isNetworkConnect()) {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("patrol_type", patrol_type);
            maps.put("show_days", show_days);
            MyRequestParams myRequestParams = new MyRequestParams(
                    "patrol", maps);
            x.http().post(myRequestParams, new CustomCallback<ListPatrol>() {
                @Override
                public void onSuccess(ListPatrol listPatrol) {
                    try {
                        super.onSuccess(listPatrol);
                        // The list is replaced only when isOk is true after super.onSuccess.
                        // Otherwise the local rows stay on screen.
                        if (isOk) {
                            patrols.clear();
                            patrols.addAll(listPatrol.patrols);
                            historyItemsAdapter.notifyDataSetChanged();
                            hideProgress();
                            listview.stopRefresh();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFinished() {
                    // This runs after success or failure, including when onSuccess caught an
                    // exception, so the indicators never stay stuck.
                    super.onFinished();
                    hideProgress();
                    listview.stopRefresh();
                }
            });
        } else {
            hideProgress();
            listview.stopRefresh();
        }
    }

    private void delete(String patrol_ids, final int index) {
        if (!Util.isNetworkConnect()) {
            // Without a network, nothing is sent and the item stays in the list.
            ToastUtil.getInstance().shortShow();
            return;
        }
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("patrol_ids", patrol_ids);

        MyRequestParams myRequestParams = new MyRequestParams("patrol/delete", maps);
        x.http().post(myRequestParams, new CustomCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                hideProgress();
                listview.stopRefresh();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    super.onSuccess(result);
                    if (isOk) {
                        // The reply's body.result is itself a JSON string, so it is parsed a
                        // second time. Its boolean "result" decides, as in
                        // {"body":{"result":"{\"result\":true}"}}.
                        JSONObject obj = new JSONObject(result);
                        JSONObject body = obj.getJSONObject("body");
                        JSONObject result_jsonObject = new JSONObject(body.getString("result"));
                        boolean success = result_jsonObject.getBoolean("result");
                        if (success) {
                            ToastUtil.getInstance().shortShow("删除成功");
                            // The row is removed only after the server reports success. If parsing
                            // fails, the exception is swallowed and the list is left unchanged.
                            patrols.remove(index);
                            historyItemsAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position - 1 >= 0 && position - 1 < patrols.size()) {
            Patrol patrol = patrols.get(position - 1);
            Intent intent = new Intent(getMyContext(), PatrolInfoActivity.class);
            // putExtra accepts the Patrol only because it is Serializable or Parcelable. The
            // detail screen receives it together with the records attached in getData.
            intent.putExtra("patrol", patrol);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Both filters act only through the server query, so choosing one is blocked offline.
        if (!Util.isNetworkConnect()) {
            ToastUtil.getInstance().shortShow("无网暂不能查询");
            return;
        }
        List<Item> items = new ArrayList<>();
        switch (v.getId()) {
            case R.id.time_rl:
                items.clear();
                Item week = new Item("一周内", "7");
                items.add(week);

                Item month = new Item("一个月内", "30");
                items.add(month);

                Item month_3 = new Item("三个月内", "90");
                items.add(month_3);

                Item all = new Item("全部", "0");
                items.add(all);
                // The dialog opens on the last chosen index. On OK, the index, value and label are
                // stored first, so the getData that follows uses the new show_days.
                new SelectItemsDialog(getMyContext(), items, "请选择时间", time_index).setSelectItemsDialogInterface(new SelectItemsDialog.SelectItemsDialogInterface() {
                    @Override
                    public void onOkClick(SelectItemsDialog dialog, Item item, int index) {
                        dialog.dismissDialog();
                        time_index = index;
                        show_days = item.value;
                        time_txt.setText(item.name);
                        showProgress();
                        getData();
                    }
                }).showDialog();
                break;

            case R.id.path_rl:
                items.clear();
                // The values "0", "1" and "2" are sent as patrol_type, and the dialog index is
                // kept in path_index.
                Item path = new Item("全部路线", "0");
                items.add(path);

                path = new Item("指定路线", "1");
                items.add(path);

                path = new Item("随机路线", "2");
                items.add(path);

                new SelectItemsDialog(getMyContext(), items, "请选择路线", path_index).setSelectItemsDialogInterface(new SelectItemsDialog.SelectItemsDialogInterface() {
                    @Override
                    public void onOkClick(SelectItemsDialog dialog, Item item, int index) {
                        dialog.dismissDialog();
                        path_index = index;
                        patrol_type = item.value;
                        path_txt.setText(item.name);
                        showProgress();
                        // getData shows local rows again before the filtered server list replaces
                        // them.
                        getData();
                    }
                }).showDialog();
                break;
        }
    }

}
