/*
 * Finds which reserve a patrol record lies in, lets the user pick one of that reserve's question
 * types, and passes the record on to the question screen. A background thread tests the record's
 * point against every stored reserve polygon, keeps the containing reserve whose center is
 * nearest, and writes its ids into record.reserve_ids. It then loads that reserve's question types
 * into the grid on the UI thread. If no reserve or no type is found, the record is saved at once
 * and returned. Otherwise the chosen type is sent to PatrolQuestionActivity under request code
 * 100, and a successful result from it is passed up unchanged.
 */
package com.brinerex.jiangtunguanjia.patrol;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.adapter.QuestionTypeAdapter;
import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.ToastUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.XGridView;
import com.brinerex.jiangtunguanjia.dialog.NotifyDialog;
import com.brinerex.jiangtunguanjia.entity.QuestionType;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.entity.Reserve;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.osmdroid.util.GeoPoint;

public class PatrolQuestionTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    XGridView gridview;
    List<QuestionType> questionTypes = new ArrayList<>();
    QuestionTypeAdapter questionTypeAdapter;
    /**
     * Shared between the worker thread, which sets reserve_ids, and the UI thread, which reads it
     * once the posted runnables run.
     */
    Record record;

    @Override
    protected void init() {
        gridview = findViewById(R.id.gridview);
        questionTypeAdapter = new QuestionTypeAdapter(questionTypes, this);
        gridview.setAdapter(questionTypeAdapter);
        gridview.setOnItemClickListener(this);
        findViewById(R.id.next_txt).setOnClickListener(this);
        findViewById(R.id.back_txt).setOnClickListener(this);

    }

    @Override
    protected void getData() {
        // The progress indicator is hidden only inside the runnables posted back to the UI thread.
        // If the worker throws, the exception is swallowed and no runnable is posted, so the
        // indicator stays up.
        showProgress();
        record = (Record) getIntent().getSerializableExtra("record");
        // Database reads and polygon tests run off the main thread. Every step that touches views,
        // the adapter or finish is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The record's coordinates are used as stored, with lat first, to match the
                    // points rebuilt from each shape.
                    LatLng latLngRecord = new LatLng(record.lat, record.lng);

                    List<Reserve> reserves = Util.getDbManager().findAll(Reserve.class);

                    if (reserves != null && reserves.size() > 0) {
                        List<Reserve> reserveList = new ArrayList<>();
                        for (Reserve reserve : reserves) {
                            // Shape is stored as an array of [lng, lat] points
                            JSONArray jsonArray = new JSONArray(reserve.shape);
                            List<LatLng> latLngs = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // For example, the pair [120.5, 30.2] becomes LatLng(30.2, 120.5):
                                // index 1 is the latitude and index 0 the longitude.
                                LatLng latLng = new LatLng(jsonArray.getJSONArray(i).getDouble(1), jsonArray.getJSONArray(i).getDouble(0));
                                latLngs.add(latLng);
                            }
                            // Passing false to PolyUtil.containsLocation treats the polygon edges
                            // as rhumb lines, not geodesic arcs. A reserve is kept only when the
                            // point falls inside its polygon.
                            if (PolyUtil.containsLocation(latLngRecord, latLngs, false)) {
                                reserveList.add(reserve);
                            }

                            // The reserve named "全国保护区" sets reserve_ids whether or not it
                            // contains the point. This value is kept only when no polygon contains
                            // the record, because the reserveMin assignment below overwrites it
                            // otherwise.
                            if (reserve.name.equals("全国保护区")) {
                                record.reserve_ids = reserve.ids;
                            }
                        }
                        if (reserveList.size() > 0) {
                            // Pick the containing reserve whose center is closest to the record
                            Reserve reserveMin = reserveList.get(0);

                            GeoPoint geoPoint = new GeoPoint(record.lat, record.lng);

                            for (Reserve reserve : reserveList) {
                                // osmdroid's distanceTo returns meters. Because the test is
                                // strictly less than, a tie keeps the earlier reserve. For
                                // example, centers 800 m and 300 m away leave the 300 m reserve
                                // selected.
                                if (geoPoint.distanceTo(new GeoPoint(reserve.lat, reserve.lng)) < (geoPoint.distanceTo(new GeoPoint(reserveMin.lat, reserveMin.lng)))) {
                                    reserveMin = reserve;
                                }
                            }
                            record.reserve_ids = reserveMin.ids;
                            // Only question types belonging to the chosen reserve are offered.
                            // This query also runs on the worker thread.
                            final List<QuestionType> questionTypesDb = Util.getDbManager().selector(QuestionType.class).where("reserve_ids", "=", record.reserve_ids).findAll();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    if (questionTypesDb != null && questionTypesDb.size() > 0) {
                                        questionTypes.clear();
                                        questionTypes.addAll(questionTypesDb);
                                        // The first type is pre-selected, so pressing next works
                                        // even if the user never taps the grid.
                                        questionTypes.get(0).isCheck = true;
                                        questionTypeAdapter.notifyDataSetChanged();

                                    } else {
                                        // A reserve with no question types means there is nothing
                                        // to ask, so the record is saved right away.
                                        save();
                                    }


                                }
                            });
                        } else {
                            // No polygon contains the point, so the record is saved with whatever
                            // reserve_ids the loop left on it, possibly the one set for "全国保护区".
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    save();

                                }
                            });
                        }
                    } else {

                        // There are no reserves in the database at all, so the record is saved
                        // without a reserve.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                save();

                            }
                        });
                    }

                } catch (Exception e) {

                }

            }
        }).start();


    }

    /**
     * Writes the record, reports success and returns it to the caller. If the write fails, the
     * error is only logged and the screen stays open.
     */
    private void save() {
        try {
            Util.getDbManager().save(record);
            ToastUtil.getInstance().shortShow("事件保存成功");
            Intent intent = new Intent();
            intent.putExtra("record", record);
            setResult(RESULT_OK, intent);
            finish();
        }catch (Exception e){
            log(e.toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps exactly one type checked: the tapped position is set and every other type is
        // cleared.
        for (int i = 0; i < questionTypes.size(); i++) {
            if (i == position) {
                questionTypes.get(i).isCheck = true;
            } else {
                questionTypes.get(i).isCheck = false;
            }

        }

        questionTypeAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_txt:
                finish();
                break;
            case R.id.next_txt:
                QuestionType questionType = null;
                // The last checked type wins. Since onItemClick allows only one, that is the
                // single selection.
                for (int i = 0; i < questionTypes.size(); i++) {
                    if (questionTypes.get(i).isCheck) {
                        questionType = questionTypes.get(i);
                    }
                }

                // Only an empty grid can leave nothing checked, because the first type is always
                // checked once the list loads.
                if (questionType == null) {
                    ToastUtil.getInstance().shortShow("请选择场景类型");
                    return;
                }
                // The chosen type's name becomes the record's description, and its ids are stored
                // on the record before it is handed on.
                record.desc = questionType.name;
                record.questiontype_ids = questionType.ids;
                Intent intent = new Intent(this, PatrolQuestionActivity.class);
                intent.putExtra("questiontype_ids", questionType.ids);
                intent.putExtra("record", record);
                // The record travels as a Serializable extra, so the question screen works on its
                // own copy. The saved version comes back through onActivityResult.
                startActivityForResult(intent, 100);
                break;
        }

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_patrol_question_type;
    }

    @Override
    protected void clearData() {

    }

    @Override
    public void onTitleLeftClick(View v) {
        // As on the question screen, confirming exit returns RESULT_OK with no intent, while
        // cancelling just closes the dialog.
        new NotifyDialog(this, "提示", "您尚未完成记录，是否要退出？", "不退出", "退出").setNotifyDialogOnOkClick(new NotifyDialog.NotifyDialogOnOkClick() {
            @Override
            public void onOkClick(NotifyDialog dialog) {
                dialog.dismissDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancelClick(NotifyDialog dialog) {
                dialog.dismissDialog();

            }
        }).showDialog();
    }

    @Override
    protected String getTitleContentByStr() {
        return "巡护记录";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The result intent is forwarded as is, including a null one from a confirmed
                    // exit dialog, so the screen that opened this one sees the outcome of the
                    // question screen. Results other than RESULT_OK leave this screen open.
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
