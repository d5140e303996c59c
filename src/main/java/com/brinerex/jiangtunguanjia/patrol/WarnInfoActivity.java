/*
 * Shows a pushed warning on an osmdroid map. getData reads the Warn passed in the intent, fills
 * the name and phone views, centres the map on the warning's record position with a route overlay
 * and a flag overlay, then posts the warning's record ids to the record/view endpoint. getData
 * uses the views found in init, so init has to run first. When the reply parses, initOsmdroidMap
 * fits the zoom to the record's points and hands the record to the route overlay. An orientation
 * sensor listener, registered in onResume and removed in onStop, turns the flag overlay to the
 * device heading, while button clicks switch tiles, recentre, step the zoom or pass the phone
 * number on.
 */
package com.brinerex.jiangtunguanjia.patrol;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.entity.Question;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.entity.Warn;
import com.brinerex.jiangtunguanjia.http.CustomCallback;
import com.brinerex.jiangtunguanjia.http.MyRequestParams;
import com.brinerex.jiangtunguanjia.map.FlagOverlay;
import com.brinerex.jiangtunguanjia.map.MapPointCompare;
import com.brinerex.jiangtunguanjia.map.RouteOverlay;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.xutils.x;

public class WarnInfoActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {

    /**
     * Zoom level the buttons step from; it starts at the default, is replaced by the fitted level
     * once the record loads, and is held within MIN_MAP_LEVEL to MAX_MAP_LEVEL by onClick.
     */
    int lever = Constans.DEFAULT_MAP_LEVEL;
    Warn warn;
    MapView mapview;
    FlagOverlay flagOverlay;
    RouteOverlay routeOverlay;
    /**
     * Point the map is centred on and the point initOsmdroidMap mirrors around; set to the
     * warning's record position in getData and replaced by the locate button.
     */
    GeoPoint geoPoint;
    /**
     * Tile style flag; each tap of the map mode button flips it and reloads the tile source with
     * the new value.
     */
    boolean isStandard = false;
    TextView warn_info_name_txt;
    TextView warn_info_tel_txt;


    @Override
    protected void init() {
        mapview = (MapView) findViewById(R.id.mapview);
        findViewById(R.id.patrol_map_mode_img).setOnClickListener(this);
        findViewById(R.id.patrol_locate_img).setOnClickListener(this);
        findViewById(R.id.patrol_add_img).setOnClickListener(this);
        findViewById(R.id.patrol_minus_img).setOnClickListener(this);

        warn_info_name_txt = (TextView) findViewById(R.id.warn_info_name_txt);
        warn_info_tel_txt = (TextView) findViewById(R.id.warn_info_tel_txt);
        warn_info_tel_txt.setOnClickListener(this);

        initSensorService();
    }

    @Override
    protected void getData() {
        // The launching intent must carry a serialized Warn under the key warn, since every later
        // step reads from it.
        warn = (Warn) getIntent().getSerializableExtra("warn");

        getTitleView().setTitleContent(warn.title);

        warn_info_name_txt.setText(warn.warning_user_name);
        warn_info_tel_txt.setText(warn.warning_user_mobile);


        // Tiles are scaled to screen density, flinging is off and zoom is capped at MAX_MAP_LEVEL;
        // zooming goes through the layout's own buttons, not the built-in controls.
        mapview.setTileSource(Util.getBaseTileSource());
        mapview.setMultiTouchControls(true);
        mapview.setBuiltInZoomControls(false);
        mapview.setTilesScaledToDpi(true);
        mapview.setFlingEnabled(false);
        mapview.setMaxZoomLevel(Constans.MAX_MAP_LEVEL);

        geoPoint = new GeoPoint(warn.record_lat, warn.record_lng);
        mapview.getController().setCenter(geoPoint);
        // The map starts one level below the default while lever itself stays at the default.
        mapview.getController().setZoom(lever - 1);


        // The route overlay is added before the flag overlay, and osmdroid draws overlays in list
        // order, so the flag is drawn on top of the route.
        routeOverlay = new RouteOverlay(this);
        mapview.getOverlays().add(routeOverlay);

        flagOverlay = new FlagOverlay(this);
        flagOverlay.setCenterGeoPoint(geoPoint);
        mapview.getOverlays().add(flagOverlay);

        // Record details arrive asynchronously; until then the map shows only the flag at the
        // warning position.
        getRecordInfo(warn.record_ids);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_warn_info;
    }

    @Override
    protected String getTitleContentByStr() {
        return "预警";
    }


    /**
     * Fits the zoom so that the record's event point, its own point and both of their mirrors
     * through geoPoint fit on screen, then gives the record to the route overlay. Each point is
     * put as a [longitude, latitude] pair. Example: geoPoint latitude 30.0 and event latitude 30.2
     * give a mirror latitude of 29.8, so the fitted span runs from 29.8 to 30.2 with the warning
     * in the middle.
     */
    private void initOsmdroidMap(Record record) {
        JSONArray pointsMapPoint = new JSONArray();
        try {
            JSONArray point1 = new JSONArray();

            point1.put(record.eventlng);
            point1.put(record.eventlat);
            pointsMapPoint.put(point1);

            JSONArray point2 = new JSONArray();
            point2.put(record.lng);
            point2.put(record.lat);
            pointsMapPoint.put(point2);


            // Points mirrored around the warning location keep it in the middle of the zoomed area
            GeoPoint mirrorEventPoint = new GeoPoint(geoPoint.getLatitude() * 2 - record.eventlat, geoPoint.getLongitude() * 2 - record.eventlng);
            JSONArray point3 = new JSONArray();
            point3.put(mirrorEventPoint.getLongitude());
            point3.put(mirrorEventPoint.getLatitude());
            pointsMapPoint.put(point3);

            GeoPoint mirrorPoint = new GeoPoint(geoPoint.getLatitude() * 2 - record.lat, geoPoint.getLongitude() * 2 - record.lng);
            JSONArray point4 = new JSONArray();
            point4.put(mirrorPoint.getLongitude());
            point4.put(mirrorPoint.getLatitude());
            pointsMapPoint.put(point4);

        } catch (Exception e) {
        }


        // The height is reduced by 140 before fitting, so the points fit into less than the full
        // screen height; the returned level replaces lever, so later zoom taps step from the
        // fitted level.
        lever = MapPointCompare.getMapPointCompare().getScare(pointsMapPoint, TCommmUtil.screenWidthDp(), TCommmUtil.screenHeightDp() - 140);

        mapview.getController().setZoom(lever - 1);


        // The overlay draws from this record; the invalidate below makes the map redraw with it.
        routeOverlay.setRecord(record);


        mapview.invalidate();
    }


    /**
     * Runs only with a network connection and ids that Util.isNull does not reject; otherwise no
     * request is made and the map keeps its initial view.
     */
    private void getRecordInfo(String ids) {
        if (Util.isNetworkConnect() && !Util.isNull(ids)) {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("record_ids", ids);
            MyRequestParams myRequestParams = new MyRequestParams("record/view", maps);
            x.http().post(myRequestParams, new CustomCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        super.onSuccess(result);
                        // isOk, a field of CustomCallback, is read after super.onSuccess has seen
                        // the reply and gates all parsing.
                        if (isOk) {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject bodyJSONObject = jsonObject.getJSONObject("body");
                            // body.result holds the payload as a JSON string, so it is parsed a
                            // second time before record, questionList and questiontype are read
                            // from it.
                            JSONObject resultJSONObject = new JSONObject(bodyJSONObject.getString("result"));

                            Gson gson = new Gson();
                            Record record = gson.fromJson(resultJSONObject.getJSONObject("record").toString(), Record.class);
                            JSONArray questionListJa = resultJSONObject.getJSONArray("questionList");
                            // Every entry of questionList becomes a Question appended to the
                            // record's questions, in list order.
                            for (int i = 0; i < questionListJa.length(); i++) {
                                Question question = gson.fromJson(questionListJa.getJSONObject(i).toString(), Question.class);
                                record.questions.add(question);
                            }


                            // A missing or null questiontype gives the record a fixed default
                            // label as its description; otherwise the type's name is used.
                            if (!resultJSONObject.isNull("questiontype")) {
                                record.desc = resultJSONObject.getJSONObject("questiontype").getString("name");
                            } else {
                                record.desc = "普通事件";
                            }

                            initOsmdroidMap(record);
                        }
                    } catch (Exception e) {

                    }

                }
            });
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.patrol_map_mode_img:
                isStandard = !isStandard;
                mapview.setTileSource(Util.getBaseTileSource(isStandard));
                mapview.invalidate();
                break;
            case R.id.patrol_locate_img:
                // Recentres on the position from Util.getConstansLat and getConstansLng and
                // replaces geoPoint, so a record that loads afterwards is mirrored around this
                // point instead of the warning.
                geoPoint = new GeoPoint(Util.getConstansLat(), Util.getConstansLng());
                mapview.getController().setCenter(geoPoint);
                break;

            case R.id.patrol_add_img:
                // Example: with lever at MAX_MAP_LEVEL a tap makes it MAX+1, so it is reset to MAX
                // and the method returns without calling setZoom.
                lever = lever + 1;
                if (lever > Constans.MAX_MAP_LEVEL) {
                    lever = Constans.MAX_MAP_LEVEL;
                    return;
                }
                mapview.getController().setZoom(lever);
                break;

            case R.id.patrol_minus_img:
                // Same clamp at the low end: dropping below MIN_MAP_LEVEL resets lever to MIN and
                // skips setZoom.
                lever = lever - 1;
                if (lever < Constans.MIN_MAP_LEVEL) {
                    lever = Constans.MIN_MAP_LEVEL;
                    return;
                }
                mapview.getController().setZoom(lever);
                break;


            case R.id.warn_info_tel_txt:
                // Passes the mobile number shown in the phone view to TCommmUtil.call.
                TCommmUtil.call(this, warn.warning_user_mobile);
                break;
        }
    }


    private SensorManager mSensorManager;
    private Sensor mOrientationSensor;
    /**
     * mDirection is the heading last given to the flag overlay and mTargetDirection the newest
     * sensor reading, both in degrees.
     */
    private float mDirection;
    private float mTargetDirection;

    private AccelerateInterpolator mInterpolator;
    /**
     * While true, update drops sensor readings; it is true from initSensorService until onResume
     * and again after onStop.
     */
    private boolean mStopDrawing;
    /**
     * Not read. The change threshold is the literal 3 in update.
     */
    private final float MAX_ROATE_DEGREE = 1.0f;

    @Override
    public void onResume() {
        super.onResume();
        registerSensorService();
        mStopDrawing = false;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Drawing stops before the listener is removed, so a reading delivered in between is
        // dropped by update.
        mStopDrawing = true;
        unregister();
    }

    private void unregister() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Sets up state only; the listener is registered in onResume. getDefaultSensor returns null on
     * a device without an orientation sensor, and registerSensorService then registers nothing, so
     * the flag never turns.
     */
    private void initSensorService() {
        mDirection = 0.0f;
        mTargetDirection = 0.0f;
        mInterpolator = new AccelerateInterpolator();
        mStopDrawing = true;

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    private void registerSensorService() {
        if (mOrientationSensor != null) {
            mSensorManager.registerListener(this, mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For TYPE_ORIENTATION, values[0] is the azimuth in degrees, from 0 to 360.
        mTargetDirection = event.values[0];
        update();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Example: with heading 10, a reading of 11.5 differs by 1.5 and is ignored, while 14 differs
     * by 4 and turns the flag to 14. Across north, 359 against 1 differs by 358 and is applied.
     */
    private void update() {
        if (mStopDrawing == true) {
            return;
        } else {
            // Ignore heading changes smaller than 3 degrees
            if (Math.abs(mDirection - mTargetDirection) < 3.0f) {
                return;
            }
            // mDirection is set to the target before the delta is taken. That makes delta zero, so
            // the interpolation leaves the heading at the target.
            mDirection = mTargetDirection;
            float delta = mTargetDirection - mDirection;
            float t = mInterpolator.getInterpolation(0.3f);
            mDirection = mDirection + delta * t;
            // The flag overlay gets the new heading and the map redraws to show it.
            flagOverlay.setmDirection(mDirection);
            mapview.invalidate();
        }
    }


    /**
     * Empties both overlays and drops the map reference as the activity's data is released.
     */
    @Override
    protected void clearData() {
        flagOverlay.clear();
        routeOverlay.clear();
        mapview = null;
    }
}
