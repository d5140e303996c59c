/*
 * Runs the patrol screen: an osmdroid map with zoom, locate, tile and route buttons, plus
 * Start/tip, photo and Finish controls that create, annotate and close a Patrol stored through
 * Util's database manager. Starting saves a Patrol with an empty stop time and clears the track
 * held in config under Constans.PATH. A once-per-second chronometer tick then moves the position
 * flag, samples points into that JSON track, refreshes distance and elapsed time and redraws the
 * route overlay. Tips and photos build Record objects that go to AddPatrolActivity or
 * AddPicInfoActivity and return through onActivityResult with request 99 to join patrol.records.
 * Finishing either deletes a short, empty patrol or writes its final track and stop time and then
 * starts PatrolIntentService; on first visible load an unfinished patrol is restored from the
 * database, and an orientation sensor supplies the heading the flag overlay draws.
 */
package com.brinerex.jiangtunguanjia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.base.BaseFragment;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.SystemUtil;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.TimeHelper;
import com.brinerex.jiangtunguanjia.base.ToastUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.dialog.NotifyDialog;
import com.brinerex.jiangtunguanjia.dialog.ShowTipDialog;
import com.brinerex.jiangtunguanjia.entity.Patrol;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.entity.Route;
import com.brinerex.jiangtunguanjia.http.PatrolIntentService;
import com.brinerex.jiangtunguanjia.map.FlagOverlay;
import com.brinerex.jiangtunguanjia.map.MapPointCompare;
import com.brinerex.jiangtunguanjia.map.RouteOverlay;
import com.brinerex.jiangtunguanjia.patrol.AddPatrolActivity;
import com.brinerex.jiangtunguanjia.patrol.AddPicInfoActivity;
import com.brinerex.jiangtunguanjia.patrol.SelectRouteActivity;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.xutils.db.sqlite.WhereBuilder;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Three listener roles meet here: the chronometer drives the per-second track update, the
 * orientation sensor feeds the heading arrow, and one click handler dispatches every map button by
 * view id. Patrol state lives in the patrol field plus the path JSON in config, which the tick
 * rewrites and Finish copies into the record.
 */
public class PatrolFragment extends BaseFragment implements Chronometer.OnChronometerTickListener, SensorEventListener, View.OnClickListener {
    MapView mapview;
    ImageView patrol_start_img;
    ImageView patrol_take_photo_img;
    ImageView patrol_finish_img;
    View patrol_locate_img;
    Chronometer chronometer;
    TextView patrol_time_txt;
    Patrol patrol;
    Route route;
    RouteOverlay routeOverlay;
    FlagOverlay flagOverlay;
    /**
     * Current zoom level; the zoom buttons and setRoute overwrite it, and initOsmdroidMap applies
     * it when the view is built.
     */
    int lever = Constans.DEFAULT_MAP_LEVEL;
    boolean isStandard = false;//是否是标准地图
    /**
     * Start time of the running patrol; the tick subtracts it from now to get elapsed seconds, and
     * a restored patrol resets it to its stored start time so the clock continues instead of
     * restarting.
     */
    Date date = new Date();
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * True from Start (or a restore) until a Finish dialog is confirmed; it gates track recording
     * in the tick, the tip text and the Constans.EVENT_ANGLE updates.
     */
    private boolean isStart = false;
    /**
     * Last known position, built from Util's stored latitude and longitude; each tick and the
     * locate button recreate it.
     */
    private GeoPoint geoPoint;

    /**
     * Number of consecutive ticks in which the position stayed within 20 pixels of the previous
     * tick; at 10 the map is recentred and the count restarts.
     */
    private int locationTime = 0;
    /**
     * Screen position of geoPoint at the previous tick; initOsmdroidMap seeds it so the first
     * comparison has a baseline.
     */
    Point point = new Point();

    TextView patrol_distance_txt;
    ImageView patrol_path_img;
    private final float MAX_ROATE_DEGREE = 1.0f;
    View patrol_time_distance_ll;

    //传感器
    private SensorManager mSensorManager;
    private Sensor mOrientationSensor;
    /**
     * Heading last drawn on the flag overlay, in degrees.
     */
    private float mDirection;
    /**
     * Latest raw azimuth from the orientation sensor, 0 to 360 degrees.
     */
    private float mTargetDirection;
    /**
     * When true, sensor events still record the target heading but do not redraw the map.
     */
    private boolean mStopDrawing;
    private AccelerateInterpolator mInterpolator;

    /**
     * Request code for the camera; its result is picked up in onActivityResult and handed to
     * startImageAction.
     */
    final static int takePicRequest = 89;
    TextView patro_tip_txt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_patrol, container, false);
        mapview = (MapView) view.findViewById(R.id.mapview);
        view.findViewById(R.id.patrol_map_mode_img).setOnClickListener(this);
        view.findViewById(R.id.patrol_add_img).setOnClickListener(this);
        view.findViewById(R.id.patrol_minus_img).setOnClickListener(this);
        patrol_locate_img = view.findViewById(R.id.patrol_locate_img);
        patrol_locate_img.setOnClickListener(this);
        patrol_path_img = (ImageView) view.findViewById(R.id.patrol_path_img);
        patrol_path_img.setOnClickListener(this);
        patrol_start_img = (ImageView) view.findViewById(R.id.patrol_start_img);
        patrol_start_img.setOnClickListener(this);
        patrol_take_photo_img = (ImageView) view.findViewById(R.id.patrol_take_photo_img);
        patrol_take_photo_img.setOnClickListener(this);
        patrol_finish_img = (ImageView) view.findViewById(R.id.patrol_finish_img);
        patrol_finish_img.setOnClickListener(this);

        patrol_time_txt = (TextView) view.findViewById(R.id.patrol_time_txt);
        patrol_distance_txt = (TextView) view.findViewById(R.id.patrol_distance_txt);
        patro_tip_txt = (TextView) view.findViewById(R.id.patro_tip_txt);
        patrol_time_distance_ll = view.findViewById(R.id.patrol_time_distance_ll);
        chronometer = (Chronometer) view.findViewById(R.id.chronometer);
        chronometer.setOnChronometerTickListener(this);
        powerManager = (PowerManager) getMyContext().getSystemService(Context.POWER_SERVICE);
        // Dim-screen wake lock acquired when a patrol starts or is restored and released on Finish
        // or view destruction; with reference counting off, one release undoes any number of
        // acquires.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
        wakeLock.setReferenceCounted(false);

        // isPrepared and isVisible are the two conditions lazyLoad checks; setting this here lets
        // the call below proceed when the page is already visible.
        isPrepared = true;
        lazyLoad();
        return view;
    }

    @Override
    protected void lazyLoad() {
        // Clearing isPrepared below makes the setup run at most once per created view.
        if (!isPrepared || !isVisible) {
            return;
        }
        isPrepared = false;
        // Order matters: initOsmdroidMap sets geoPoint before setData hands it to the new
        // FlagOverlay, and the chronometer starts last because each tick touches flagOverlay and
        // routeOverlay.
        initSensorService();
        initOsmdroidMap();
        setData();
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    /**
     * Shows the tip only while a patrol runs; a tip that Util.isNull accepts, or a stopped patrol,
     * hides the line.
     */
    public void setTip(String tip) {
        if (isStart) {
            if (Util.isNull(tip)) {
                patro_tip_txt.setVisibility(View.GONE);
            } else {
                patro_tip_txt.setVisibility(View.VISIBLE);
                patro_tip_txt.setText(tip);
            }
        } else {
            patro_tip_txt.setVisibility(View.GONE);
        }

    }

    /**
     * Adds the route and flag overlays, then looks for a patrol left unfinished by an earlier run
     * of the app.
     */
    private void setData() {
        routeOverlay = new RouteOverlay(getMyContext());
        mapview.getOverlays().add(routeOverlay);
        flagOverlay = new FlagOverlay(getMyContext());
        flagOverlay.setCenterGeoPoint(geoPoint);
        mapview.getOverlays().add(flagOverlay);
        //恢复数据
        try {
            Log.i("onDestroy", "恢复数据0");
            // An unfinished patrol is one saved at Start with stoptime set to an empty string;
            // Finish fills stoptime, so a finished patrol does not match. Only the first match is
            // restored.
            Patrol patrol = Util.getDbManager().selector(Patrol.class).where("stoptime", "=", "").findFirst();
            if (patrol != null) {
                new ShowTipDialog(getMyContext(), "您上次巡护途中意外关闭了APP，现在已经恢复到上次的巡护")
                        .setShowTipDialogInterface(new ShowTipDialog.ShowTipDialogInterface() {
                            @Override
                            public void onConfrim(ShowTipDialog showTipDialog) {
                                showTipDialog.dismissDialog();
                            }
                        }).showDialog();
                this.patrol = patrol;
                Log.i("onDestroy", "恢复数据1:" + patrol.starttime);
                // Records are linked to their patrol by patrol_idss, the patrol's UUID.
                List<Record> records = Util.getDbManager().selector(Record.class).where("patrol_idss", "=", patrol.idss).findAll();
                if (records != null && records.size() > 0) {
                    patrol.records.addAll(records);
                }
                // Puts the saved track back under Constans.PATH so the tick keeps appending to it
                // instead of starting from an empty array.
                Util.setConfigValues(Constans.PATH, patrol.path);
                // Parsing the stored start time lets the elapsed-time display resume from the
                // original start.
                date = TimeHelper.getInstance().stringToDate(patrol.starttime, "yyyy-MM-dd HH:mm:ss");
                routeOverlay.setPatrol(patrol, this);
                // The remaining steps mirror the Start branch of onClick so the controls show a
                // running patrol.
                isStart = true;
                Constans.isGps = true;
                wakeLock.acquire();
                patrol_path_img.setVisibility(View.GONE);
                patrol_time_distance_ll.setVisibility(View.VISIBLE);
                patrol_start_img.setImageResource(R.drawable.map_button_yj_nor);
                patrol_take_photo_img.setVisibility(View.VISIBLE);
                patrol_finish_img.setVisibility(View.VISIBLE);

            }
            mapview.invalidate();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.patrol_map_mode_img:
                // Toggles between the two base tile sources that Util.getBaseTileSource returns
                // for true and false.
                isStandard = !isStandard;
                mapview.setTileSource(Util.getBaseTileSource(isStandard));
                mapview.invalidate();
                break;
            case R.id.patrol_locate_img:
                // Recentres on the last stored location; the tick also presses this button
                // programmatically through performClick.
                geoPoint = new GeoPoint(Util.getConstansLat(), Util.getConstansLng());
                mapview.getController().setCenter(geoPoint);
                flagOverlay.setCenterGeoPoint(geoPoint);
                mapview.invalidate();
                break;
            case R.id.patrol_add_img: {
                // Starts from the map's actual level, so pinch zooming is respected; e.g. at level
                // 15 with a maximum of 18 the map moves to 16, while at 18 the computed 19 is
                // clamped and nothing is applied.
                lever = mapview.getZoomLevel();
                lever += 1;
                if (lever > Constans.MAX_MAP_LEVEL) {
                    lever = Constans.MAX_MAP_LEVEL;
                } else {
                    mapview.getController().setZoom(lever);
                }
            }
            break;
            case R.id.patrol_minus_img: {
                lever = mapview.getZoomLevel();
                lever -= 1;
                // Below the minimum, the zoom level is clamped and not applied.
                if (lever < Constans.MIN_MAP_LEVEL) {
                    lever = Constans.MIN_MAP_LEVEL;
                } else {
                    mapview.getController().setZoom(lever);
                }
            }
            break;
            case R.id.patrol_path_img:
                // The same button picks a route (request 98) when none is set and clears it
                // otherwise, also wiping the route fields of a running patrol.
                if (route == null) {
                    //选择路线
                    Intent intent = new Intent(getMyContext(), SelectRouteActivity.class);
                    startActivityForResult(intent, 98);
                } else {
                    route = null;
                    routeOverlay.setRoute(route);
                    if (patrol != null) {
                        patrol.route_ids = "";
                        patrol.route_path = "";
                    }
                    mapview.invalidate();
                    patrol_path_img.setImageResource(R.drawable.map_button_lx_nor);
                }
                break;
            case R.id.patrol_take_photo_img:
                // A product of zero or less counts as no usable fix, which covers either
                // coordinate being 0 and also coordinates of opposite sign; e.g. 30 × 120 = 3600
                // passes, 0 × 120 fails.
                if (Util.getConstansLat() * Util.getConstansLng() <= 0) {
                    ToastUtil.getInstance().shortShow("无法获取定位");
                    return;
                }
                takePic();
                break;
            case R.id.patrol_start_img: {
                // The finish button's visibility doubles as the patrol state: hidden means no
                // patrol is running, so this press starts one; visible means this press adds a
                // tip.
                if (patrol_finish_img.getVisibility() == View.GONE) {
                    // Nothing changes unless TCommmUtil.setGPS reports true.
                    if (TCommmUtil.setGPS(getActivity())) {
                        patrol_path_img.setVisibility(View.GONE);
                        patrol_time_distance_ll.setVisibility(View.VISIBLE);
                        patrol_start_img.setImageResource(R.drawable.map_button_yj_nor);
                        patrol_take_photo_img.setVisibility(View.VISIBLE);
                        patrol_finish_img.setVisibility(View.VISIBLE);
                        date = new Date();
                        isStart = true;
                        Constans.isGps = true;

                        // The location broadcast follows the change of Constans.isGps; Finish
                        // sends the same broadcast after clearing it.
                        getMyContext().sendBroadcast(new Intent("action.location"));
                        wakeLock.acquire();
                        patrol = new Patrol();
                        patrol.uid = Util.getConfigtValueByKey(Constans.UID);

                        // A fresh UUID keys the patrol; records, the update in updateData and the
                        // restore all look it up by this value.
                        patrol.idss = TCommmUtil.getUUID();
                        if (route != null) {
                            patrol.route_ids = route.route_ids;
                            patrol.route_path = route.path;
                            patrol.name = route.name;
                        } else {
                            // Without a route the patrol is named after the stored address.
                            patrol.name = Util.getConfigtValueByKey(Constans.ADDRES);
                        }

                        patrol.lat = Util.getConstansLat();
                        patrol.lng = Util.getConstansLng();
                        patrol.starttime = TimeHelper.getInstance().dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                        // The empty stoptime marks the patrol as unfinished; setData's restore
                        // query matches on exactly this value.
                        patrol.stoptime = "";
                        patrol.desc = "";
                        patrol.address = Util.getConfigtValueByKey(Constans.ADDRES);
                        try {
                            Util.getDbManager().save(patrol);
                        } catch (Exception ex) {
                        }
                        routeOverlay.setPatrol(patrol, this);
                        // Clears the stored track so the tick starts a new path for this patrol.
                        Util.setConfigValues(Constans.PATH, "[]");
                    }

                } else {//打tip
                    if (Util.getConstansLat() * Util.getConstansLng() <= 0) {
                        ToastUtil.getInstance().shortShow("无法获取定位");
                        return;
                    }
                    Intent intent = new Intent(getMyContext(), AddPatrolActivity.class);
                    // A tip record (type "1") carries the patrol's start position in lat/lng, the
                    // current position and heading in eventlat/eventlng/eventangle, and the track
                    // so far.
                    Record record = new Record();
                    record.patrol_idss = patrol.idss;
                    record.idss = TCommmUtil.getUUID();
                    record.eventangle = mDirection;
                    record.lat = patrol.lat;
                    record.lng = patrol.lng;
                    record.eventlat = Util.getConstansLat();
                    record.eventlng = Util.getConstansLng();
                    record.path = patrol.path;
                    record.route_path = patrol.route_path;
                    record.type = "1";
                    intent.putExtra("record", record);
                    // Request 99 returns the edited record to onActivityResult, which adds it to
                    // patrol.records; the service start follows the launch.
                    startActivityForResult(intent, 99);
                    getMyContext().startService(new Intent(getMyContext(), PatrolIntentService.class));
                }
            }
            break;
            case R.id.patrol_finish_img: {
                // A patrol shorter than 100 m with no records is offered for discard; e.g. 80 m
                // with no tips lands here, while 80 m with one photo goes to the normal save
                // dialog.
                if (patrol.distance < 100 && patrol.records.size() <= 0) {
                    new NotifyDialog(getMyContext(), "提示", "本次巡护距离小于100米且未做任何记录，不保存这次巡护记录")
                            .setNotifyDialogOnOkClick(new NotifyDialog.NotifyDialogOnOkClick() {
                                @Override
                                public void onOkClick(NotifyDialog notifyDialog) {
                                    notifyDialog.dismissDialog();
                                    patrol_time_distance_ll.setVisibility(View.GONE);
                                    patrol_start_img.setImageResource(R.drawable.map_button_ks_nor);
                                    patrol_take_photo_img.setVisibility(View.GONE);
                                    patrol_finish_img.setVisibility(View.GONE);
                                    patrol_path_img.setImageResource(R.drawable.map_button_lx_nor);
                                    patrol_path_img.setVisibility(View.VISIBLE);
                                    setTip("");
                                    isStart = false;
                                    Constans.isGps = false;
                                    getMyContext().sendBroadcast(new Intent("action.location"));
                                    wakeLock.release();
                                    patrol_time_txt.setText("00:00:00");
                                    // updateData(false) deletes the patrol row saved at Start and
                                    // clears patrol.
                                    updateData(false);
                                    route = null;
                                    patrol = null;
                                    routeOverlay.setPatrol(patrol, PatrolFragment.this);
                                    mapview.invalidate();

                                    // Recentres on the current position once the track is removed.
                                    patrol_locate_img.performClick();
                                }

                                @Override
                                public void onCancelClick(NotifyDialog notifyDialog) {
                                    notifyDialog.dismissDialog();
                                }
                            }).showDialog();
                } else {
                    new NotifyDialog(getMyContext(), "结束巡护", "点击“确定”结束，可在历史记录中查看")
                            .setNotifyDialogOnOkClick(new NotifyDialog.NotifyDialogOnOkClick() {
                                @Override
                                public void onOkClick(NotifyDialog notifyDialog) {
                                    try {
                                        notifyDialog.dismissDialog();
                                        patrol_time_distance_ll.setVisibility(View.GONE);
                                        patrol_start_img.setImageResource(R.drawable.map_button_ks_nor);
                                        patrol_take_photo_img.setVisibility(View.GONE);
                                        patrol_finish_img.setVisibility(View.GONE);
                                        patrol_path_img.setImageResource(R.drawable.map_button_lx_nor);
                                        patrol_path_img.setVisibility(View.VISIBLE);
                                        setTip("");
                                        isStart = false;
                                        Constans.isGps = false;
                                        getMyContext().sendBroadcast(new Intent("action.location"));
                                        wakeLock.release();
                                        patrol_time_txt.setText("00:00:00");
                                        // The final track and stop time are set before
                                        // updateData(true) copies them into the database row;
                                        // patrol is cleared only afterwards.
                                        patrol.path = Util.getConfigtValueByKey(Constans.PATH, "[]");
                                        patrol.stoptime = TimeHelper.getInstance().dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                                        // The address falls back first to the stored address, then
                                        // to a fixed unknown-address text, so the saved row does
                                        // not keep an address that Util.isNull accepts.
                                        if (Util.isNull(patrol.address)) {
                                            patrol.address = Util.getConfigtValueByKey(Constans.ADDRES);
                                        }
                                        if (Util.isNull(patrol.address)) {
                                            patrol.address = "未知地址";
                                        }
                                        updateData(true);
                                        ToastUtil.getInstance().shortShow("保存成功");
                                        // Starts PatrolIntentService once the finished patrol is
                                        // written.
                                        Intent intent = new Intent(getMyContext(), PatrolIntentService.class);
                                        getMyContext().startService(intent);
                                        route = null;
                                        patrol = null;
                                        routeOverlay.setPatrol(patrol, PatrolFragment.this);
                                        mapview.invalidate();
                                        ((MainActivity) getActivity()).onPageSelected(1);
                                        ((MainActivity) getActivity()).historyFragment.showProgress();
                                        ((MainActivity) getActivity()).historyFragment.onRefresh();
                                    } catch (Exception ex) {

                                    }
                                }

                                @Override
                                public void onCancelClick(NotifyDialog notifyDialog) {
                                    notifyDialog.dismissDialog();
                                }
                            }).showDialog();
                }
            }
            break;
        }
    }


    @Override
    public void onChronometerTick(Chronometer chronometer) {
        try {
            // A null date would make the subtraction fail, so a missing start time counts from
            // now.
            if (date == null) {
                date = new Date();
            }
            // Whole seconds since the patrol started; the 3- and 5-second checks below use this
            // value, e.g. second 15 matches both.
            long second = (new Date().getTime() - date.getTime()) / 1000;
            geoPoint = new GeoPoint(Util.getConstansLat(), Util.getConstansLng());
            // The flag follows the stored position on every tick, whether or not a patrol is
            // running.
            flagOverlay.setCenterGeoPoint(geoPoint);

            if (isStart) {


                //判断没有移动，就调用定位
                Point point_now = new Point();
                mapview.getProjection().toPixels(geoPoint, point_now);
                // Both axes must move less than 20 pixels for the tick to count as still.
                if (Math.abs(point.x - point_now.x) < 20 && Math.abs(point.y - point_now.y) < 20) {
                    locationTime += 1;
                } else {
                    locationTime = 0;
                }
                point = point_now;

                // After 10 still ticks in a row, or whenever the elapsed seconds are a multiple of
                // 3, the locate button recentres the map.
                if (locationTime == 10) {
                    patrol_locate_img.performClick();//响应从左下角回到中心点的选项
                    locationTime = 0;
                } else if (second % 3 == 0) {
                    patrol_locate_img.performClick();//响应从左下角回到中心点的选项
                }

                // The track is a JSON array of [longitude, latitude] pairs kept in config under
                // Constans.PATH, so it outlives the fragment and an app restart.
                JSONArray path = new JSONArray(Util.getConfigtValueByKey(Constans.PATH, "[]"));
                Log.i("info", "lat:" + geoPoint.getLatitude() + "  lng:" + geoPoint.getLongitude());
                // A point is added only with a usable fix, and only as the first point or on every
                // fifth second; e.g. at second 10 a point is added, at second 11 it is not.
                if (geoPoint.getLatitude() * geoPoint.getLongitude() > 0 && (path.length() <= 0 || second % 5 == 0)) {
                    if (path.length() > 0) {
                        GeoPoint lastGeoPoint = new GeoPoint(path.getJSONArray(path.length() - 1).getDouble(1), path.getJSONArray(path.length() - 1).getDouble(0));
                        // If the user moved less than 10 m since the last point, the last point is
                        // repeated instead of the new one, so the array still grows by one entry
                        // per sample.
                        if (geoPoint.distanceTo(lastGeoPoint) >= 10) {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(geoPoint.getLongitude());
                            jsonArray.put(geoPoint.getLatitude());
                            path.put(jsonArray);
                        } else {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(lastGeoPoint.getLongitude());
                            jsonArray.put(lastGeoPoint.getLatitude());
                            path.put(jsonArray);
                        }

                    } else {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(geoPoint.getLongitude());
                        jsonArray.put(geoPoint.getLatitude());
                        path.put(jsonArray);
                    }
                    //当间隔超过150米的时候就填充中间的点，10个点以内，间隔超过十个点不管
                    int length = path.length();
                    if (length >= 5) {
                        GeoPoint pointTemp = new GeoPoint(path.getJSONArray(length - 1).getDouble(1), path.getJSONArray(length - 1).getDouble(0));
                        GeoPoint pointTemp1 = new GeoPoint(path.getJSONArray(length - 2).getDouble(1), path.getJSONArray(length - 2).getDouble(0));
                        int dd = pointTemp.distanceTo(pointTemp1);
                        if (dd >= 150) {
                            int leftPathPointIndex = -1;
                            // Scans back at most eight segments (i from length-2 down to
                            // length-9), never below index 1, for the nearest earlier segment of
                            // 150 m or more; the index at its end becomes leftPathPointIndex.
                            for (int i = length - 2; i > (length - 10); i--) {
                                if (i >= 1) {
                                    GeoPoint pointTemp2 = new GeoPoint(path.getJSONArray(i).getDouble(1), path.getJSONArray(i).getDouble(0));
                                    GeoPoint pointTemp3 = new GeoPoint(path.getJSONArray(i - 1).getDouble(1), path.getJSONArray(i - 1).getDouble(0));
                                    int dd1 = pointTemp2.distanceTo(pointTemp3);
                                    if (dd1 >= 150) {
                                        leftPathPointIndex = i;
                                        break;
                                    }
                                }

                            }
                            if (leftPathPointIndex >= 1) {
                                GeoPoint pointTemp2 = new GeoPoint(path.getJSONArray(leftPathPointIndex - 1).getDouble(1), path.getJSONArray(leftPathPointIndex - 1).getDouble(0));
                                GeoPoint pointTemp3 = new GeoPoint(path.getJSONArray(length - 1).getDouble(1), path.getJSONArray(length - 1).getDouble(0));
                                int cha = pointTemp2.distanceTo(pointTemp3);
                                // JSONArray.put(index, value) replaces the entry at that index, so
                                // this writes one midpoint, between the point before the earlier
                                // jump and the newest point, into indices leftPathPointIndex to
                                // length-3. Example: length 8, jumps 6→7 and 3→4 give left = 4;
                                // the loop runs twice and replaces entries 4 and 5 with the
                                // midpoint of entries 3 and 7, keeping entry 6.
                                for (int i = 0; i < (length - 2 - leftPathPointIndex); i++) {
                                    GeoPoint centerPoint = GeoPoint.fromCenterBetween(pointTemp2, pointTemp3);
                                    JSONArray jsonArray = new JSONArray();
                                    jsonArray.put(centerPoint.getLongitude());
                                    jsonArray.put(centerPoint.getLatitude());
                                    path.put(leftPathPointIndex + i, jsonArray);
                                }

                            }

                        }
                    }
                    // Writing every sample back keeps config as the single copy of the track that
                    // Finish reads.
                    Util.setConfigValues(Constans.PATH, path.toString());
                }

                if (patrol != null) {
                    // Distance comes from TCommmUtil, and the patrol's path is refreshed from
                    // config so the route overlay draws the latest track.
                    patrol.distance = TCommmUtil.getDistance();
                    patrol_distance_txt.setText(TCommmUtil.getDistance(patrol.distance));
                    patrol.path = Util.getConfigtValueByKey(Constans.PATH, "[]");
                    routeOverlay.setPatrol(patrol, this);
                    mapview.invalidate();
                }

                // Refreshes the shared heading once per tick as well as on each sensor event.
                Constans.EVENT_ANGLE = mTargetDirection;
                patrol_time_txt.setText(Util.getTime(second));
            }
        } catch (Exception ex) {

        }

    }


    private void initOsmdroidMap() {
        mapview.setTileSource(Util.getBaseTileSource());
        mapview.setMultiTouchControls(true);
        mapview.setBuiltInZoomControls(false);
        mapview.setTilesScaledToDpi(true);
        // Fling is off and the built-in zoom buttons are hidden; zoom is capped at
        // Constans.MAX_MAP_LEVEL and the starting centre is the stored location.
        mapview.setFlingEnabled(false);
        mapview.setMaxZoomLevel(Constans.MAX_MAP_LEVEL);
        mapview.getController().setZoom(lever);
        geoPoint = new GeoPoint(Util.getConstansLat(), Util.getConstansLng());
        mapview.getController().setCenter(geoPoint);
        mapview.getController().setZoom(lever);
        // Seeds point with the starting screen position for the tick's stillness check.
        mapview.getProjection().toPixels(geoPoint, point);
    }

    @Override
    public void onDestroy() {
        // flagOverlay is null only when lazyLoad never ran; routeOverlay is created just before it
        // in setData, so checking one covers both.
        if (flagOverlay != null) {
            flagOverlay.clear();
            routeOverlay.clear();
        }
        super.onDestroy();
    }

    /**
     * With isSave, copies the listed fields onto the row found by idss and updates only those
     * columns, saving patrol as a new row if none exists; without it, deletes the row and clears
     * patrol. A null patrol does nothing.
     */
    public void updateData(boolean isSave) {
        try {
            if (patrol != null) {
                if (isSave) {
                    Patrol patrolTemp = Util.getDbManager().selector(Patrol.class).where("idss", "=", patrol.idss).findFirst();
                    if (patrolTemp != null) {
                        patrolTemp.lat = patrol.lat;
                        patrolTemp.lng = patrol.lng;
                        patrolTemp.stoptime = patrol.stoptime;
                        patrolTemp.address = patrol.address;
                        patrolTemp.desc = patrol.desc;
                        patrolTemp.distance = patrol.distance;
                        patrolTemp.name = patrol.name;
                        patrolTemp.path = patrol.path;
                        patrolTemp.route_path = patrol.route_path;
                        patrolTemp.recordIdss = patrol.recordIdss;
                        patrolTemp.reserve_ids = patrol.reserve_ids;
                        patrolTemp.route_ids = patrol.route_ids;
                        Util.getDbManager().update(patrolTemp, "lat", "lng", "stoptime", "address", "desc", "distance", "name", "path", "route_path", "recordIdss", "reserve_ids", "route_ids");
                    } else {
                        Util.getDbManager().save(patrol);
                    }
                } else {//不保存
                    Util.getDbManager().delete(Patrol.class, WhereBuilder.b("idss", "=", patrol.idss));
                    patrol = null;
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("PatrolIntentService", "onActivityResult");
        // Only RESULT_OK results are handled; a cancelled route pick, tip or photo leaves state
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 98://选择线路
                    try {
                        setRoute(data);
                    } catch (Exception ex) {
                    }
                    break;
                case 99://添加tip
                    if (data != null) {
                        try {
                            Record record = (Record) data.getSerializableExtra("record");
                            boolean isDelete = data.getBooleanExtra("delete", false);
                            int index = data.getIntExtra("index", -1);
                            // A result flagged delete with an index inside patrol.records removes
                            // that entry and its database row; any other result is added as a
                            // record, e.g. delete with index 5 on a 3-record list falls through to
                            // adding.
                            if (isDelete && index >= 0 && index < patrol.records.size()) {
                                patrol.records.remove(index);
                                Util.getDbManager().delete(Record.class, WhereBuilder.b("idss", "=", record.idss));
                            } else {
                                if (Util.isNull(record.address)) {
                                    // A record without an address gets the stored detailed
                                    // address.
                                    record.address = Util.getConfigtValueByKey(Constans.DETAL_ADDRES);
                                }
                                patrol.records.add(record);
                            }
                            routeOverlay.setPatrol(patrol, this);
                            mapview.invalidate();
                        } catch (Exception ex) {
                        }
                    }

                    break;
                case takePicRequest:
                    try {
                        // file is the target set by takePic before the camera opened.
                        startImageAction(file);
                    } catch (Exception ex) {
                    }
                    break;
            }
        }
    }

    public void setRoute(Intent data) {
        patrol_path_img.setImageResource(R.drawable.map_button_sc_nor);
        // The intent must carry a Route under "route"; a running patrol takes over its route ids
        // and path.
        route = (Route) data.getSerializableExtra("route");
        if (patrol != null) {
            patrol.route_ids = route.route_ids;
            patrol.route_path = route.path;
        }
        routeOverlay.setRoute(route);
        // The zoom is chosen from the route path to fit the screen width and the screen height
        // less 100 dp, then the map centres on the route's stored lat/lng.
        lever = MapPointCompare.getMapPointCompare().getScare(route.path, TCommmUtil.screenWidthDp(), TCommmUtil.screenHeightDp() - 100);
        mapview.getController().setZoom(lever);
        geoPoint = new GeoPoint(route.lat, route.lng);
        mapview.getController().setCenter(geoPoint);
        mapview.invalidate();
    }

    /**
     * Photo target created in takePic; it has to outlive the camera round trip because the result
     * arrives later in onActivityResult.
     */
    File file;

    private void startImageAction(File picFile) {
        // Only an existing file is processed: it is announced to the media scanner, then
        // compressed by Luban into the cache directory with a progress indicator shown during the
        // work.
        if (picFile != null && picFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(picFile);
            intent.setData(uri);
            getMyContext().sendBroadcast(intent);
            Luban.with(getMyContext())
                    .load(picFile)
                    .setTargetDir(Util.getCacheDir())
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            showProgress();
                        }

                        @Override
                        public void onSuccess(File file) {
                            Log.i("PatrolIntentService", "压缩文件:" + file.getPath());
                            hideProgress();
                            Intent intent = new Intent(getMyContext(), AddPicInfoActivity.class);
                            // A photo record (type "0") mirrors the tip record and is sent with
                            // the compressed file path under request 99, so it returns through the
                            // same result branch as tips.
                            Record record = new Record();
                            record.patrol_idss = patrol.idss;
                            record.eventangle = mDirection;
                            record.lat = patrol.lat;
                            record.lng = patrol.lng;
                            record.idss = TCommmUtil.getUUID();
                            record.eventlat = Util.getConstansLat();
                            record.eventlng = Util.getConstansLng();
                            record.path = patrol.path;
                            record.route_path = patrol.route_path;
                            record.type = "0";
                            intent.putExtra("record", record);
                            intent.putExtra("filePath", file.getPath());
                            startActivityForResult(intent, 99);
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgress();
                        }
                    }).launch();
        }
    }

    private void takePic() {
        file = Util.getImgFile();
        // The camera result comes back to this fragment under takePicRequest.
        SystemUtil.takePic(this, getActivity(), file, takePicRequest);
    }


    //====================传感器的onresume和dispoze===========

    @Override
    public void onResume() {
        super.onResume();
        // Registration only happens once initSensorService has found an orientation sensor.
        registerSensorService();
        mStopDrawing = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drawing stops while the fragment is stopped; the listener stays registered until
        // onDestroyView.
        mStopDrawing = true;
    }

    @Override
    public void onDestroyView() {
        unregister();
        // The view's lock goes with it; a restored patrol takes the next view's lock.
        wakeLock.release();
        super.onDestroyView();
    }

    public void unregister() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    //===============传感器更新===========================

    private void initSensorService() {
        mDirection = 0.0f;
        mTargetDirection = 0.0f;
        mInterpolator = new AccelerateInterpolator();
        // Drawing starts disabled and is enabled by onResume.
        mStopDrawing = true;
        mSensorManager = (SensorManager) getMyContext().getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION reports azimuth in values[0]; a device without it leaves
        // mOrientationSensor null, and no listener is registered.
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void registerSensorService() {
        if (mOrientationSensor != null) {
            // SENSOR_DELAY_GAME delivers frequent events, and update() filters out small changes
            // before any redraw.
            mSensorManager.registerListener(this, mOrientationSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        mTargetDirection = event.values[0];       // 范围0到360
        // The shared heading follows the sensor only during a patrol; update() redraws regardless
        // of isStart.
        if (isStart) {
            Constans.EVENT_ANGLE = mTargetDirection;
        }
        update();
    }

    private void update() {
        if (!mStopDrawing) {
            // Changes under 3 degrees are ignored; the check does not wrap at 360, so 359 to 1
            // counts as a 358-degree change.
            if (Math.abs(mDirection - mTargetDirection) < 3f) {
                return;
            }
            // After this assignment both values are equal, so the interpolation line adds zero and
            // the flag is drawn at the raw sensor heading; e.g. moving from 10 to 20 degrees draws
            // 20.
            mDirection = mTargetDirection;
            mDirection += (mTargetDirection - mDirection) * mInterpolator.getInterpolation(0.3f);
            flagOverlay.setmDirection(mDirection);
            mapview.invalidate();
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
