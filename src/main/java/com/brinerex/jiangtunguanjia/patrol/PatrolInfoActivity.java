/*
 * Shows one patrol from the intent either as a map or as a list of its records, switched by
 * onLeftClick and onRightClick. The records are copied into one list that both the ListView
 * adapter and the gallery adapter read, and tapping an item opens a detail screen chosen by record
 * type. The map is centred on the patrol's lat/lng. It is zoomed so that the route, the track and
 * each record's event point with its mirror fit the screen, and a route overlay and a flag overlay
 * are drawn on top. While the screen is resumed, the device orientation sensor turns the flag
 * overlay.
 */
package com.brinerex.jiangtunguanjia.patrol;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.adapter.RecordsItemsAdapter;
import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.TimeHelper;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.MyGallery;
import com.brinerex.jiangtunguanjia.entity.Patrol;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.map.FlagOverlay;
import com.brinerex.jiangtunguanjia.map.MapPointCompare;
import com.brinerex.jiangtunguanjia.map.RouteOverlay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * 巡护记录中的项 概述
 */
public class PatrolInfoActivity extends BaseActivity implements SensorEventListener,View.OnClickListener,AdapterView.OnItemClickListener{

    ListView listView;
    MyGallery myGallery;
    Patrol patrol;
    RecordsItemsAdapter recordsItemsAdapter;
    MapView mapview;
    GeoPoint geoPoint;
    FlagOverlay flagOverlay;//指向的位标尺(mapview)
    RouteOverlay routeOverlay;
    TextView patrol_time_txt;
    TextView patrol_distance_txt;
    private  Sensor  mOrientationSensor;
    private  SensorManager mSensorManager;
    /**
     * The last heading in degrees pushed to the flag overlay. mTargetDirection holds the latest
     * sensor reading.
     */
    private float mDirection;
    private float mTargetDirection;
    private AccelerateInterpolator mInterpolator;
    /**
     * Not read. The change threshold is the literal 3 in update.
     */
    private final float MAX_ROATE_DEGREE = 1.0f;
    /**
     * True while the screen is not resumed, that is, from initSensorService until onResume and
     * again after onStop. update drops sensor readings while it is set.
     */
    private boolean mStopDrawing;
    View map_ll;
    /**
     * Zoom level used by the zoom buttons. initOsmdroidMap replaces it with the fitted level, and
     * each button press clamps it to MIN_MAP_LEVEL and MAX_MAP_LEVEL.
     */
    int lever=Constans.DEFAULT_MAP_LEVEL;
    /**
     * Selects which base tile source is shown; the map-mode button flips it.
     */
    boolean isStandard=false;
    @Override
    protected void init() {
        map_ll=findViewById(R.id.map_ll);
        mapview= (MapView) findViewById(R.id.mapview);
        listView= (ListView) findViewById(R.id.listview);
        // The records field is created by its initializer before init runs, so this adapter wraps
        // the same list that getData fills later.
        recordsItemsAdapter=new RecordsItemsAdapter(records,this);
        listView.setAdapter(recordsItemsAdapter);
        listView.setOnItemClickListener(this);
        myGallery= (MyGallery) findViewById(R.id.my_gallery);
        // The gallery gets its own adapter over the same records list. From here on the field
        // holds only the gallery's adapter, so the list's adapter is told of changes through the
        // list.
        recordsItemsAdapter=new RecordsItemsAdapter(records,this);
        myGallery.setAdapter(recordsItemsAdapter);
        myGallery.setOnItemClickListener(this);
        findViewById(R.id.patrol_map_mode_img).setOnClickListener(this);
        findViewById(R.id.patrol_locate_img).setOnClickListener(this);
        findViewById(R.id.patrol_add_img).setOnClickListener(this);
        findViewById(R.id.patrol_minus_img).setOnClickListener(this);
        patrol_time_txt= (TextView) findViewById(R.id.patrol_time_txt);
        patrol_distance_txt= (TextView) findViewById(R.id.patrol_distance_txt);
        // Only looks up the sensor; listening starts in onResume.
        initSensorService();
    }

    /**
     * The one list behind both adapters. getData fills it and clearData empties it.
     */
    List<Record> records=new ArrayList<>();
    @Override
    protected void getData() {
        patrol= (Patrol) getIntent().getSerializableExtra("patrol");
        // With no records the list is hidden and the placeholder is shown, but the map is still
        // set up below.
        if(patrol.records.size()<=0){
           listView.setVisibility(View.GONE);
            //没有记录的情况
            findViewById(R.id.patro_info_no_rl).setVisibility(View.VISIBLE);
        }else {
            // Both adapters read records, so each one is notified: the gallery adapter through the
            // field, and the list's adapter through getAdapter.
            records.addAll(patrol.records);
            recordsItemsAdapter.notifyDataSetChanged();
            ((RecordsItemsAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
        // Needs patrol to be set above, because the map centre and zoom come from it.
        initOsmdroidMap();
        //巡护时间
        patrol_time_txt.setText(Util.getTime(TimeHelper.getInstance().getSecond(patrol.starttime, patrol.stoptime)));
        //巡护公里
        patrol_distance_txt.setText(TCommmUtil.getDistance(patrol.distance));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Ignores positions outside the shared list.
        if(i<0||i>=records.size())return;
        Record record=records.get(i);
        // Type "1" opens the record detail screen. The patrol's path and route_path are first
        // copied onto the record, which also changes the object held in records. Any other type
        // opens the picture screen.
        if(record.type.equals("1")){
            Intent intent=new Intent(this, PatrolRecordInfoActivity.class);
            record.path=patrol.path;
            record.route_path=patrol.route_path;
            intent.putExtra("record", record);
            startActivity(intent);
        }else {
            Intent intent=new Intent(this,PatrolPicInfoActivity.class);
            intent.putExtra("record",record);
            startActivity(intent);
        }
    }

    /**
     * 初始化地图
     */
    private void initOsmdroidMap(){
        mapview.setTileSource(Util.getBaseTileSource());
        mapview.setMultiTouchControls(true);
        mapview.setBuiltInZoomControls(false);
        mapview.setTilesScaledToDpi(true);//放大时候图片不变模糊
        mapview.setFlingEnabled(false);//关闭惯性
        mapview.setMaxZoomLevel(Constans.MAX_MAP_LEVEL);
        // Kept in the geoPoint field, which the locate button later replaces with the stored
        // location.
        geoPoint=new GeoPoint(patrol.lat,patrol.lng);
        mapview.getController().setCenter(geoPoint);

        //设置大小
        JSONArray jsonArray=new JSONArray();
        // Gathers every point the zoom must cover as [lng, lat] pairs.
        try {
            // route_path and path are JSON text holding arrays of points. Each inner array is
            // copied as one point, and an empty value skips that source.
            if(!Util.isNull(patrol.route_path)){
                JSONArray temp=new JSONArray(patrol.route_path);
                for (int i=0;i<temp.length();i++){
                    jsonArray.put(temp.getJSONArray(i));
                }
            }
            if(!Util.isNull(patrol.path)){
                JSONArray temp=new JSONArray(patrol.path);
                for (int i=0;i<temp.length();i++){
                    jsonArray.put(temp.getJSONArray(i));
                }
            }



            // Each record adds its event point and that point mirrored through the record's
            // lat/lng, so the span is covered on both sides. For example, a record lng of 120.000
            // with an event lng of 120.004 adds 119.996.
            for (Record record:patrol.records){
                //每个标注的中心点
                JSONArray jsonArray1=new JSONArray();
                jsonArray1.put(record.eventlng);
                jsonArray1.put(record.eventlat);
                jsonArray.put(jsonArray1);

                //事件中心点对称点
                double mirrorLat=record.lat*2-record.eventlat;
                double mirrorLng=record.lng*2-record.eventlng;
                GeoPoint mirrorPoint=new GeoPoint(mirrorLat,mirrorLng);
                JSONArray jsonArray2=new JSONArray();
                jsonArray2.put(mirrorPoint.getLongitude());
                jsonArray2.put(mirrorPoint.getLatitude());
                jsonArray.put(jsonArray2);
            }

        }catch (Exception e){log(e.toString());}
        // A parse failure is logged, and the points gathered before it still decide the zoom.
        // getScare gets the screen width and the screen height minus 140 dp, and its result sets
        // both the map zoom and the starting value for the zoom buttons.
        lever= MapPointCompare.getMapPointCompare().getScare(jsonArray,
                TCommmUtil.screenWidthDp(),TCommmUtil.screenHeightDp()-140);
        mapview.getController().setZoom(lever);

        routeOverlay=new RouteOverlay(this);
        routeOverlay.setPatrol(patrol);
        mapview.getOverlays().add(routeOverlay);

        // Centred on the same point as the map. It is added after the route overlay, so osmdroid
        // draws the flag over the route.
        flagOverlay=new FlagOverlay(this);
        flagOverlay.setCenterGeoPoint(geoPoint);
        mapview.getOverlays().add(flagOverlay);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.patrol_map_mode_img:
                // Each press switches between the two base tile sources, and invalidate redraws
                // the map with the new tiles.
                isStandard=!isStandard;
                mapview.setTileSource(Util.getBaseTileSource(isStandard));
                mapview.invalidate();
            break;
            case R.id.patrol_locate_img:
                // Recentres on the location stored through Util rather than the patrol; the zoom
                // is left unchanged.
                geoPoint=new GeoPoint(Util.getConstansLat(),Util.getConstansLng());
                mapview.getController().setCenter(geoPoint);
            break;
            case R.id.patrol_add_img:
                // A press past the bound restores the bound and returns without zooming. At
                // MAX_MAP_LEVEL, a press raises lever by one, resets it to MAX_MAP_LEVEL and
                // leaves the map as it is.
                lever++;
                if(lever>Constans.MAX_MAP_LEVEL){
                    lever=Constans.MAX_MAP_LEVEL;
                    return;
                }
                mapview.getController().setZoom(lever);
                break;
            case R.id.patrol_minus_img:
                // Same clamp at the lower bound, MIN_MAP_LEVEL.
                lever--;
                if(lever<Constans.MIN_MAP_LEVEL){
                    lever=Constans.MIN_MAP_LEVEL;
                    return;
                }
                mapview.getController().setZoom(lever);
            break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration is skipped when the device has no orientation sensor, and in that case the
        // flag is never turned.
        registerSensorService();
        mStopDrawing = false;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Every stop halts drawing and removes the listener, and onResume reverses both.
        mStopDrawing = true;
        unregister();
    }

    private void unregister(){
        if(mSensorManager!=null){
            mSensorManager.unregisterListener(this);
        }
    }

    private void initSensorService() {
        mDirection = 0.0f;
        mTargetDirection = 0.0f;
        mInterpolator = new AccelerateInterpolator();
        mStopDrawing = true;
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device lacks this sensor type;
        // registerSensorService checks for that.
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * 注册传感器
     */
    private void registerSensorService(){
        if(mOrientationSensor!=null){
            mSensorManager.registerListener(this, mOrientationSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the orientation sensor, values[0] is the azimuth in degrees from 0 to 360.
        mTargetDirection = event.values[0];
        update();
    }

    private void update() {

        if (mStopDrawing) {
            return;
        }
        // Readings less than 3 degrees from the last applied heading are ignored. With mDirection
        // at 10, a reading of 12 is skipped and a reading of 13 is applied. Crossing north, such
        // as going from 359 to 1, counts as a 358-degree change.
        if (Math.abs(mDirection - mTargetDirection) >= 3) {
            mDirection = mTargetDirection;
            mDirection += (mTargetDirection - mDirection) * mInterpolator.getInterpolation(0.3f);
            // The overlay receives the new heading, and invalidate redraws the map with it.
            flagOverlay.setmDirection(mDirection);
            mapview.invalidate();
        }


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onLeftClick() {
        super.onLeftClick();
        // Shows the map and hides the list; onRightClick does the opposite.
        map_ll.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        map_ll.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

    }

    @Override
    protected String getTitleContentByStr() {
        return "";
    }

    @Override
    protected void clearData() {
        // Empties both overlays and the shared list. The notify reaches only the adapter the field
        // holds, and then the field and listView are dropped.
        flagOverlay.clear();
        routeOverlay.clear();
        records.clear();
        recordsItemsAdapter.notifyDataSetChanged();
        recordsItemsAdapter=null;
        listView=null;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_patrol_info;
    }
}
