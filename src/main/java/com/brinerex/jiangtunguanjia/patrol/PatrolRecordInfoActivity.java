/*
 * Shows one patrol record: time, coordinates, shooting angle and altitude, address, main image,
 * map point and fan of points, an extra image grid and the answered questions. getData shows a
 * Record passed in the intent at once and then asks "record/view" for it by ids, or only asks when
 * just ids were passed. The server reply is parsed into a new Record that replaces the field, gets
 * its questions, title and image list filled in, and is drawn again by setData. The record field
 * is shared by setData, both click handlers and the delete flow. Confirming the title-bar delete
 * hands the record and the caller's index back as the result.
 */
package com.brinerex.jiangtunguanjia.patrol;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinerex.jiangtunguanjia.GalleryActivity;
import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.adapter.ImagesAdapter;
import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.AnswerView;
import com.brinerex.jiangtunguanjia.baseview.OneMapView;
import com.brinerex.jiangtunguanjia.baseview.XGridView;
import com.brinerex.jiangtunguanjia.dialog.NotifyDialog;
import com.brinerex.jiangtunguanjia.entity.Question;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.http.CustomCallback;
import com.brinerex.jiangtunguanjia.http.MyRequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.xutils.x;

/**
 * 事件详情
 */

public class PatrolRecordInfoActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener
{

    /**
     * Null until the intent or the server reply supplies one; each successful "record/view" reply
     * replaces it with a new object.
     */
    Record record;
    TextView patrol_record_time_txt, patrol_record_lat_lng_txt, patrol_record_altitude_txt,
            patrol_record_angle_txt, patrol_record_address_txt;
    ImageView patrol_record_img;
    OneMapView one_map_view;
    LinearLayout data_ll;
    XGridView gridview;
    /**
     * Starts empty so the adapter built in init has a list. setData swaps in a new array and a new
     * adapter, so onItemClick always indexes the array that is currently shown.
     */
    JSONArray recordimageList = new JSONArray();
    ImagesAdapter imagesAdapter;

    @Override
    protected void init()
    {
        patrol_record_time_txt = (TextView) findViewById(R.id.patrol_record_time_txt);
        patrol_record_lat_lng_txt = (TextView) findViewById(R.id.patrol_record_lat_lng_txt);
        patrol_record_altitude_txt = (TextView) findViewById(R.id.patrol_record_altitude_txt);
        patrol_record_angle_txt = (TextView) findViewById(R.id.patrol_record_angle_txt);
        patrol_record_address_txt = (TextView) findViewById(R.id.patrol_record_address_txt);
        patrol_record_img = (ImageView) findViewById(R.id.patrol_record_img);
        patrol_record_img.setOnClickListener(this);
        one_map_view = (OneMapView) findViewById(R.id.one_map_view);
        data_ll = (LinearLayout) findViewById(R.id.data_ll);
        gridview = (XGridView) findViewById(R.id.gridview);
        imagesAdapter = new ImagesAdapter(recordimageList, PatrolRecordInfoActivity.this);
        gridview.setAdapter(imagesAdapter);
        gridview.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.patrol_record_img://一张大图查看
                // Opened by ids alone, the record is there only once the request has answered.
                if (record == null) break;
                Intent intent = new Intent(PatrolRecordInfoActivity.this, GalleryActivity.class);
                intent.putExtra("images", record.image);
                intent.putExtra("index", 0);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
            Intent intent = new Intent(PatrolRecordInfoActivity.this, GalleryActivity.class);
            // Each grid item opens the gallery with only its own image, so index is always 0.
            // A record from the server names its image under "image", one saved here under "path".
            JSONObject image = recordimageList.getJSONObject(position);
            intent.putExtra("images", image.isNull("image") ? image.getString("path") : image.getString("image"));
            intent.putExtra("index", 0);
            startActivity(intent);
        } catch (Exception e)
        {
        }
    }

    @Override
    protected void getData()
    {
        // The caller passes either a whole Record under "record" or only the server id under
        // "ids".
        record = (Record) getIntent().getSerializableExtra("record");
        if (record == null)//没有本地 直接PC端获取数据
        {
            String ids = getIntent().getStringExtra("ids");
            // If "ids" is missing too, getRecordInfo sends nothing and the screen keeps its empty
            // layout.
            getRecordInfo(ids);
        } else //有本地
        {
            setData();
            // The local copy is drawn first, then redrawn from the server when it has an id and
            // the network is up.
            getRecordInfo(record.ids);
        }
    }

    private void setData()
    {
        // Any throw in this block, for example a null image path reaching new File, skips the rest
        // of the view setup, but the question list below still runs in its own try.
        try
        {
            // A record with no server id exists only locally, and only then is the title bar's
            // right image set to the delete icon.
            if (Util.isNull(record.ids))
            {
                getTitleView().setRightImg(R.drawable.tab_button_shanchu_nor);
            }
            if (Util.isNull(record.desc))
            {
                // The default is written back into the record itself, so the title and anything
                // later reading desc see it.
                record.desc = "发现江豚";
            }
            getTitleView().setTitleContent(record.desc);
            patrol_record_time_txt.setText(record.eventtime);
            // Longitude is shown first with °E, then latitude with °N.
            patrol_record_lat_lng_txt.setText(TCommmUtil.formatPrice(record.eventlng) + "°E，" + TCommmUtil.formatPrice(record.eventlat) + "°N");
            patrol_record_angle_txt.setText("拍摄角度：" + TCommmUtil.getAngle(record.eventangle));
            patrol_record_altitude_txt.setText("拍摄海拔：" + TCommmUtil.formatData(record.atd) + "m");
            patrol_record_address_txt.setText(record.address);
            // Only for a record that has no server id and whose image file is gone from disk: the
            // image path is reloaded from the local database row matched on idss, if there is one.
            if (Util.isNull(record.ids) && !new File(record.image).exists())//既没有本地也没有服务器
            {
                Record recordDb = Util.getDbManager().selector(Record.class).where("idss", "=", record.idss).findFirst();
                if (recordDb != null) record.image = recordDb.image;
            }
            TCommmUtil.display(patrol_record_img, record.image);
            // Width is the screen width in dp; height is fixed at 220.
            one_map_view.setPoint(record, TCommmUtil.screenWidthDp(), 220);
            // Each entry is a [lng, lat] pair: the event point, then the record's own lng/lat
            // position, then a mirror point.
            JSONArray allPoints = new JSONArray();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(record.eventlng);
            jsonArray.put(record.eventlat);
            allPoints.put(jsonArray);
            JSONArray jsonArray1 = new JSONArray();
            jsonArray1.put(record.lng);
            jsonArray1.put(record.lat);
            allPoints.put(jsonArray1);
            // GeoPoint takes latitude first. The mirror point reflects the event point through the
            // record position, so that position is the midpoint of the outer two. For example,
            // with lat 30.00 and eventlat 30.01, the mirror latitude is 2×30.00 − 30.01 = 29.99.
            GeoPoint mirrorPoint = new GeoPoint(2 * record.lat - record.eventlat, 2 * record.lng - record.eventlng);
            JSONArray jsonArray2 = new JSONArray();
            jsonArray2.put(mirrorPoint.getLongitude());
            jsonArray2.put(mirrorPoint.getLatitude());
            allPoints.put(jsonArray2);
            one_map_view.setLever(allPoints, TCommmUtil.screenWidthDp(), 220);
            if (!Util.isNull(record.recordimageInfos))
            {
                // recordimageInfos holds a JSON array as a string; an empty value hides the grid
                // instead.
                recordimageList = new JSONArray(record.recordimageInfos);
                imagesAdapter = new ImagesAdapter(recordimageList, PatrolRecordInfoActivity.this);
                gridview.setAdapter(imagesAdapter);
                gridview.setVisibility(View.VISIBLE);
            } else
            {
                gridview.setVisibility(View.GONE);
            }
        } catch (Exception e)
        {
        }
        try
        {
            data_ll.removeAllViews();
            // Starts at 2 and is pre-incremented, so the first shown answer is numbered 3.
            // Questions that are skipped use no number.
            int index = 2;
            for (Question question : record.questions)
            {
                switch (question.type)
                {
                    // Types 0 and 1 store an options array; each option with "checked" true adds
                    // its text on its own line.
                    case "0":
                    case "1":
                        if (!Util.isNull(question.answer))
                        {
                            JSONArray options = new JSONObject(question.answer).getJSONArray("options");
                            String str = "";
                            for (int i = 0; i < options.length(); i++)
                            {
                                // An option without a "checked" key counts as unchecked instead of
                                // throwing.
                                if (!options.getJSONObject(i).isNull("checked") && options.getJSONObject(i).getBoolean("checked"))
                                {
                                    str += "\n" + options.getJSONObject(i).getString("text");
                                }
                            }
                            if (str.length() > 0)
                            {
                                // This drops the leading newline. Checked "A" and "C" build
                                // "\nA\nC", which becomes "A\nC".
                                str = str.substring(1);
                                AnswerView answerView = new AnswerView(this, ++index + "." + question.title, str);
                                data_ll.addView(answerView);
                            }
                        }
                        break;
                    // Types 2 and 3 show the answer's "value" string as it is; an answer without
                    // it, or any other type, adds no row.
                    case "2":
                    case "3":
                        if (!Util.isNull(question.answer))
                        {
                            JSONObject jsonObject = new JSONObject(question.answer);
                            if (!jsonObject.isNull("value"))
                            {
                                AnswerView answerView = new AnswerView(this, ++index + "." + question.title, jsonObject.getString("value"));
                                data_ll.addView(answerView);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e)
        {
            log(e.toString());
        }
    }

    private void getRecordInfo(String ids)
    {
        // When offline or without an id, no request is made and whatever is already drawn stays.
        if (Util.isNetworkConnect() && !Util.isNull(ids))
        {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("record_ids", ids);
            MyRequestParams myRequestParams = new MyRequestParams("record/view", maps);
            x.http().post(myRequestParams, new CustomCallback<String>()
            {
                @Override
                public void onSuccess(String s)
                {
                    try
                    {
                        super.onSuccess(s);
                        // isOk is read only after super.onSuccess(s) has run on the raw response.
                        if (isOk)
                        {
                            JSONObject body = new JSONObject(s).getJSONObject("body");
                            // The "result" field holds JSON as a string, so it is parsed a second
                            // time.
                            JSONObject result = new JSONObject(body.getString("result"));
                            Gson gson = new Gson();
                            // The parsed Record replaces the one from the intent, so fields the
                            // reply lacks are not carried over.
                            record = gson.fromJson(result.getJSONObject("record").toString(), Record.class);
                            JSONArray questionList = result.getJSONArray("questionList");
                            for (int i = 0; i < questionList.length(); i++)
                            {
                                Question question = gson.fromJson(questionList.getJSONObject(i).toString(), Question.class);
                                record.questions.add(question);
                            }
                            if (!result.isNull("questiontype"))
                            {
                                // The question type's name becomes the title; without one the
                                // record is titled "普通事件".
                                record.desc = result.getJSONObject("questiontype").getString("name");
                            } else
                            {
                                record.desc = "普通事件";
                            }
                            // The image list is copied only when present and non-empty; otherwise
                            // recordimageInfos keeps whatever Gson set.
                            if (!result.isNull("recordimageList") && result.getJSONArray("recordimageList").length() > 0)
                            {
                                record.recordimageInfos = result.getJSONArray("recordimageList").toString();
                            }
                            setData();
                        }
                    } catch (Exception e)
                    {

                    }
                }
            });
        }
    }

    @Override
    public void onTitleRightClick(View v)
    {
        new NotifyDialog(this, "提示", "确定要删除吗?", "不删除", "删除").setNotifyDialogOnOkClick(new NotifyDialog.NotifyDialogOnOkClick()
        {
            @Override
            public void onOkClick(NotifyDialog notifyDialog)
            {
                notifyDialog.dismissDialog();
                // delete only starts an asynchronous request, and the result is set and the screen
                // closed without waiting for it.
                delete();
                Intent intent = new Intent();
                intent.putExtra("delete", true);
                // The caller's list position is echoed back, or -1 if none was given.
                intent.putExtra("index", getIntent().getIntExtra("index", -1));
                // The record goes back to the caller too, so it can remove the matching entry.
                intent.putExtra("record", record);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCancelClick(NotifyDialog notifyDialog)
            {
                notifyDialog.dismissDialog();
            }
        }).showDialog();
    }

    private void delete()
    {
        // Only a record known to the server is deleted remotely, and only with a network
        // connection; otherwise nothing is sent from here.
        if (Util.isNetworkConnect() && !Util.isNull(record.ids))
        {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("record_ids", record.ids);
            MyRequestParams myRequestParams = new MyRequestParams("record/delete", maps);
            x.http().post(myRequestParams, new CustomCallback<String>()
            {
                @Override
                public void onSuccess(String s)
                {
                    try
                    {
                        super.onSuccess(s);
                        if (isOk)
                        {
                        }
                    } catch (Exception e)
                    {

                    }
                }

                @Override
                public void onFinished()
                {
                    super.onFinished();
                }
            });
        }
    }

    @Override
    protected String getTitleContentByStr()
    {
        // Used as the title until setData replaces it with the record's desc.
        return "发现江豚";
    }

    @Override
    protected void clearData()
    {
        // Releases the map view's content when the screen is torn down.
        one_map_view.clear();
    }

    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_patrol_record_info;
    }
}
