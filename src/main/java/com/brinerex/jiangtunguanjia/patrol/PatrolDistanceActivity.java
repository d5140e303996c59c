/*
 * Lets the user set how far a recorded event lies from the record's own position, then passes the
 * record on to the next step. The Record from the intent supplies the origin and the bearing. A
 * SeekBar (0–3000) and an EditText are kept in step, and each change goes through setDistance,
 * which moves the event point on the map and writes its coordinates and distance back into the
 * record. While one widget updates the other, the other's listener is switched off so the change
 * is not echoed back. Submitting opens the question-type screen, and this screen finishes with
 * that screen's data when it returns OK.
 */
package com.brinerex.jiangtunguanjia.patrol;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.OneMapView;
import com.brinerex.jiangtunguanjia.dialog.NotifyDialog;
import com.brinerex.jiangtunguanjia.entity.Record;

import org.json.JSONArray;
import org.osmdroid.util.GeoPoint;

public class PatrolDistanceActivity extends BaseActivity implements TextWatcher,View.OnClickListener {
    GeoPoint geoPoint;
    OneMapView oneMapView;
    SeekBar seekBar;
    EditText distance_edt;
    /**
     * Acts only on user drags, because progress set from code arrives with fromUser false. The
     * text watcher is taken off before the EditText is written and is put back only when the touch
     * ends, so the field's own update does not run setDistance a second time.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if(progress>=0&&fromUser) {
                distance_edt.removeTextChangedListener(PatrolDistanceActivity.this);
                distance_edt.setText(String.valueOf(progress));
                setDistance(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i("SeekBarChangeListener:" , "onStopTrackingTouch progress: "+ seekBar.getProgress());
            distance_edt.addTextChangedListener(PatrolDistanceActivity.this);
        }
    }

    @Override
    protected void init() {
        oneMapView= (OneMapView) findViewById(R.id.one_map_view);
        seekBar= (SeekBar) findViewById(R.id.seekbar);
        // The upper bound of 3000 matches the clamp in afterTextChanged, so both inputs cover the
        // same range.
        seekBar.setMax(3000);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
        distance_edt= (EditText) findViewById(R.id.distance_edt);
        distance_edt.addTextChangedListener(this);
        findViewById(R.id.submit_txt).setOnClickListener(this);
        findViewById(R.id.back_txt).setOnClickListener(this);
    }

    /**
     * Shared by every handler. setDistance changes it in place, and it is the object sent on to
     * the next screen.
     */
    Record record;
    @Override
    protected void getData() {
        //获取Record location    lat lng
        record= (Record) getIntent().getSerializableExtra("record");
        // Fixed origin for every distance calculation; later changes only move the event point.
        geoPoint=new GeoPoint(record.lat,record.lng);
        oneMapView.setPoint(record,false, TCommmUtil.screenWidthDp(),220);
        record.eventaddress=Util.getConfigtValueByKey(Constans.DETAL_ADDRES);
        // setProgress from code reports fromUser false, so the bar listener ignores it and the
        // starting distance of 100 has to be applied by the direct call below.
        seekBar.setProgress(100);
        setDistance(100);
    }

    @Override
    protected String getTitleContentByStr() {
        return "巡护记录";
    }

    @Override
    protected void clearData() {

        oneMapView.clear();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_patrol_distance;
    }

    @Override
    public void onTitleLeftClick(View view) {
        new NotifyDialog(this,"提示","您尚未完成记录，是否要退出？","不退出","退出")
                .setNotifyDialogOnOkClick(new NotifyDialog.NotifyDialogOnOkClick() {
                    @Override
                    public void onOkClick(NotifyDialog notifyDialog) {
                        notifyDialog.dismissDialog();
                        // The confirming "退出" button also returns RESULT_OK, but with no data,
                        // unlike the submit path.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onCancelClick(NotifyDialog notifyDialog) {
                     notifyDialog.dismissDialog();
                    }
                }).showDialog();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The bar listener is removed for the whole text edit so setProgress in afterTextChanged
        // cannot fire onProgressChanged. afterTextChanged installs a fresh listener again.
        seekBar.setOnSeekBarChangeListener(null);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String num=distance_edt.getText().toString();
        // With empty text the map is not updated, but the bar listener is still reinstalled below.
        if(!Util.isNull(num)){
            int progress=Integer.parseInt(num);
            if(progress>3000){
                progress=3000;
                // Calling setText inside afterTextChanged re-enters this watcher, which handles
                // "3000" itself. For example, typing 3500 ends with the field showing 3000 and the
                // bar at its maximum.
                distance_edt.setText(String.valueOf(progress));
            }
            setDistance(progress);
            seekBar.setProgress(progress);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_txt:
                // Leaves without setting a result, unlike the title's left button.
                finish();
                break;
            case R.id.submit_txt:
                Intent intent=new Intent(this, PatrolQuestionTypeActivity.class);
                intent.putExtra("record",record);
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(intent,100);
                break;
        }
    }


    private void setDistance(int progress){
        // osmdroid's destinationPoint takes a distance in metres and a bearing in degrees, so
        // progress is read as metres along record.eventangle from the origin.
        GeoPoint lastGeoPoint=geoPoint.destinationPoint(progress,record.eventangle);
        record.eventlat=lastGeoPoint.getLatitude();
        record.eventlng=lastGeoPoint.getLongitude();
        oneMapView.addOverlay(record);

        record.eventdistance=progress;

        // The array holds three [lng, lat] pairs: the event point, the origin, and the event point
        // mirrored through the origin. The points therefore lie evenly on both sides of the
        // origin.
        JSONArray jsonArray=new JSONArray();
        try {
            JSONArray temp=new JSONArray();
            temp.put(record.eventlng);
            temp.put(record.eventlat);
            jsonArray.put(temp);
            temp=new JSONArray();
            temp.put(record.lng);
            temp.put(record.lat);
            jsonArray.put(temp);

            //事件中心点对称点
            double mirrorLat=record.lat*2-record.eventlat;
            double mirrorLng=record.lng*2-record.eventlng;
            // This reflects the event point through the origin. For example, an origin lat of
            // 30.000 and an event lat of 30.002 give a mirror lat of 29.998, and longitude is
            // handled the same way.
            GeoPoint mirrorPoint=new GeoPoint(mirrorLat,mirrorLng);
            temp=new JSONArray();
            temp.put(mirrorPoint.getLongitude());
            temp.put(mirrorPoint.getLatitude());
            jsonArray.put(temp);
        }catch (Exception e){}
        // setLever receives the point set with the screen width in dp and the same 220 height used
        // for setPoint in getData.
        oneMapView.setLever(jsonArray,TCommmUtil.screenWidthDp(),220);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 100 finishes this screen, and it forwards the next screen's
        // data unchanged. Any other result keeps the user here to adjust the distance.
        if(resultCode== Activity.RESULT_OK){
            switch (requestCode){
                case 100:
                    setResult(Activity.RESULT_OK,data);
                    finish();
                    break;
            }
        }
    }


}
