/*
 * Takes a record and a photo path from the starting intent, then fills in the record's position,
 * event point, time, altitude and addresses. It shows the photo and lets the user enter a note of
 * at most 200 characters. On submit the note is stored in the record, the record is saved to the
 * local database, PatrolIntentService is started, and the record is returned to the caller as the
 * result.
 */
package com.brinerex.jiangtunguanjia.patrol;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.TimeHelper;
import com.brinerex.jiangtunguanjia.base.ToastUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.http.PatrolIntentService;

import java.util.Date;

import org.osmdroid.util.GeoPoint;
import org.xutils.db.sqlite.WhereBuilder;

/**
 * 图片备注添加界面
 *
 */
public class AddPicInfoActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    Record record;
    EditText add_pic_info_edt;
    TextView num_txt;
    ImageView add_pic_info_img;

    @Override
    protected void init() {
        add_pic_info_edt = (EditText) findViewById(R.id.add_pic_info_edt);
        add_pic_info_edt.addTextChangedListener(this);

        num_txt = (TextView) findViewById(R.id.num_txt);

        add_pic_info_img = (ImageView) findViewById(R.id.add_pic_info_img);
    }

    @Override
    protected void getData() {
        record = (Record) getIntent().getSerializableExtra("record");

        // The photo path arrives as its own extra and replaces whatever image the record already
        // carried.
        record.image = getIntent().getStringExtra("filePath");
        TCommmUtil.display(add_pic_info_img, record.image);

        findViewById(R.id.submit_txt).setOnClickListener(this);

        GeoPoint startGeoPoint = new GeoPoint(Util.getConstansLat(), Util.getConstansLng());

        record.lat = startGeoPoint.getLatitude();
        record.lng = startGeoPoint.getLongitude();

        // The event point is placed 100 m from the device, using record.eventangle as a bearing in
        // degrees, so an angle of 90 puts it 100 m east. eventdistance is then measured back from
        // the start and comes out at about 100 m.
        GeoPoint geoPoint = startGeoPoint.destinationPoint(100.0, record.eventangle);

        record.eventlat = geoPoint.getLatitude();
        record.eventlng = geoPoint.getLongitude();

        record.eventdistance = startGeoPoint.distanceTo(geoPoint);

        record.eventtime = TimeHelper.getInstance().dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");

        record.atd = (int) Util.getConfigtValueByKey(Constans.ALTITUDE, 0f);

        // Both address fields are read from the same stored value, so they start out identical.
        record.address = Util.getConfigtValueByKey(Constans.DETAL_ADDRES);
        record.eventaddress = Util.getConfigtValueByKey(Constans.DETAL_ADDRES);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before every edit, deletions included, so the toast also appears when text is
        // removed from a note that is already at 200 characters.
        if (add_pic_info_edt.getText().toString().length() >= 200) {
            ToastUtil.getInstance().shortShow("字数不能超过200字");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Truncating with setText calls this watcher again, but the length is then exactly 200, so
        // the branch does not repeat. Setting the selection puts the cursor back at the end.
        if (add_pic_info_edt.getText().toString().length() > 200) {
            ToastUtil.getInstance().shortShow("字数不能超过200字");
            add_pic_info_edt.setText(add_pic_info_edt.getText().toString().substring(0, 200));
            add_pic_info_edt.setSelection(add_pic_info_edt.getText().toString().length());
        }

        // The counter tracks the current length, for example "57/200".
        num_txt.setText(add_pic_info_edt.getText().length() + "/200");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.submit_txt:
                    String desc = add_pic_info_edt.getText().toString();
                    // A blank note is saved as "无备注" rather than left empty.
                    desc = Util.isNull(desc) ? "无备注" : desc;
                    record.desc = desc;
                    // The record is saved before the service is started, and the same record
                    // object is returned to the caller in the result intent.
                    Util.getDbManager().save(record);

                    Intent intent = new Intent(this, PatrolIntentService.class);
                    startService(intent);

                    ToastUtil.getInstance().shortShow("保存成功");
                    Intent intent1 = new Intent();
                    intent1.putExtra("record", record);
                    setResult(Activity.RESULT_OK, intent1);
                    finish();
                    break;
            }
        } catch (Exception e) {
            try {
                // Any failure during save removes only this record, so it is not left half saved.
                Util.getDbManager().delete(Record.class, WhereBuilder.b("idss", "=", record.idss));
            } catch (Exception e1) {
            }
        }
    }

    @Override
    protected String getTitleContentByStr() {
        return "添加图片标注";
    }

    @Override
    protected void clearData() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_add_pic_info;
    }
}
