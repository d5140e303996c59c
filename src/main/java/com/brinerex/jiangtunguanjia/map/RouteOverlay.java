/*
 * Draws a patrol on an osmdroid map: the planned route as a white dashed line, the walked track as
 * a solid blue line with start and end flags, each record as icons joined to its event position,
 * and an optional warning icon. Callers load state through setPatrol, setRecord, setRoute and
 * setWarn. On every frame, draw reads that state and writes each record's and the warning's icon
 * position back into them. onSingleTapConfirmed hit-tests taps against those stored positions, so
 * a tap can only match a record after at least one draw.
 */
package com.brinerex.jiangtunguanjia.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.BaseFragment;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.entity.Patrol;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.entity.Route;
import com.brinerex.jiangtunguanjia.entity.Warn;
import com.brinerex.jiangtunguanjia.patrol.PatrolPicInfoActivity;
import com.brinerex.jiangtunguanjia.patrol.PatrolRecordInfoActivity;

import org.json.JSONArray;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class RouteOverlay extends Overlay {
    private boolean drawLine = false;
    Bitmap firstBitmap;
    Bitmap lastBitmap;
    Bitmap recordBitmap, recordPicBitmap;
    Bitmap directionRecordBitmap, directionRecordBmp;
    Paint route_paint, patrol_paint;
    /**
     * Holds everything drawn except the warning; setRecord and setRoute create it when it is null.
     */
    private Patrol patrol;
    private Warn warn;

    /**
     * The hit box reaches twice this value on each axis: at density 2, RADIUS is 30, so a tap
     * within 60 px of a record's stored icon corner counts.
     */
    public static int RADIUS = (int) (15 * TCommmUtil.screenDensity());
    /**
     * When set, taps open detail screens for a result with request code 99 and also pass the
     * record's list index.
     */
    private BaseFragment baseFragment;

    public RouteOverlay(Context ctx) {
        firstBitmap = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.map_icon_qd_nor);// 起点
        lastBitmap = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.map_icon_zhon_nor);// 终点

        recordBitmap = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.map_icon_yj_nor);
        recordPicBitmap = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.map_icon_pz_nor);

        directionRecordBitmap = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.map_icon_yj2_nor);// 方向
        directionRecordBmp = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.map_icon_pz2_nor);// 方向

        route_paint = new Paint();
        route_paint.setAntiAlias(true);
        route_paint.setStrokeWidth(8);
        route_paint.setColor(Color.WHITE);
        route_paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));// 画虚线
        route_paint.setStyle(Style.STROKE);

        // Draws the walked track, the flags, the icons and the distance text.
        patrol_paint = new Paint();
        patrol_paint.setAntiAlias(true);
        patrol_paint.setStrokeWidth(8);
        patrol_paint.setTextSize(32);
        patrol_paint.setColor(Color.parseColor("#00aaee"));
        patrol_paint.setStyle(Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        try {
            if (patrol != null) {
                if (!Util.isNull(patrol.route_path)) {
                    // route_path is a JSON array of [longitude, latitude] pairs. Each pair of
                    // neighbouring points gives one segment, so a single point draws nothing, and
                    // [[120.1,30.2],[120.3,30.4]] draws one dashed line.
                    JSONArray routeArray = new JSONArray(
                            patrol.route_path);
                    for (int i = 0; i < routeArray.length() - 1; i++) {
                        Point startPoint = new Point();
                        Projection pjStart = mapView.getProjection();
                        GeoPoint startGeoPoint = new GeoPoint(routeArray
                                .getJSONArray(i).getDouble(1), routeArray
                                .getJSONArray(i).getDouble(0));
                        pjStart.toPixels(startGeoPoint, startPoint);
                        Point endPoint = new Point();
                        Projection pjEnd = mapView.getProjection();
                        GeoPoint endGeoPoint = new GeoPoint(routeArray
                                .getJSONArray(i + 1).getDouble(1), routeArray
                                .getJSONArray(i + 1).getDouble(0));
                        pjEnd.toPixels(endGeoPoint, endPoint);
                        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x,
                                endPoint.y, route_paint);
                    }
                }
                //根据path绘出定位日志和运动轨迹
                // An empty path draws no track; the records and the warning below are still drawn.
                if (!Util.isNull(patrol.path) && new JSONArray(patrol.path).length() > 0) {
                    JSONArray pathArray = new JSONArray(
                            patrol.path);
                    Point lastPoint = new Point();
                    Projection pjStart = mapView.getProjection();
                    GeoPoint startGeoPoint = new GeoPoint(pathArray
                            .getJSONArray(0).getDouble(1), pathArray
                            .getJSONArray(0).getDouble(0));
                    pjStart.toPixels(startGeoPoint, lastPoint);
                    // Flags are anchored by the centre of their bottom edge, so that point, not
                    // the image centre, sits on the location.
                    canvas.drawBitmap(firstBitmap, lastPoint.x
                                    - firstBitmap.getWidth() / 2.0f,
                            lastPoint.y - firstBitmap.getHeight(), patrol_paint);

                    // lastPoint carries each end pixel into the next segment, so each point is
                    // projected only once.
                    for (int i = 0; i < pathArray.length() - 1; i++) {
                        Point endPoint = new Point();
                        Projection pjEnd = mapView.getProjection();
                        GeoPoint endGeoPoint = new GeoPoint(pathArray
                                .getJSONArray(i + 1).getDouble(1), pathArray
                                .getJSONArray(i + 1).getDouble(0));
                        pjEnd.toPixels(endGeoPoint, endPoint);
                        canvas.drawLine(lastPoint.x, lastPoint.y, endPoint.x,
                                endPoint.y, patrol_paint);

                        lastPoint = endPoint;
                    }
                    // The end flag is drawn only when the patrol has ids; a track without ids
                    // shows only a start flag.
                    if (!Util.isNull(patrol.ids)) {
                        Point endFlagPoint = new Point();
                        Projection pjLast = mapView.getProjection();
                        GeoPoint lastGeo = new GeoPoint(pathArray
                                .getJSONArray(pathArray.length() - 1)
                                .getDouble(1), pathArray
                                .getJSONArray(pathArray.length() - 1)
                                .getDouble(0));
                        pjLast.toPixels(lastGeo, endFlagPoint);
                        canvas.drawBitmap(lastBitmap, endFlagPoint.x
                                        - lastBitmap.getWidth() / 2.0f, endFlagPoint.y
                                        - lastBitmap.getHeight(), patrol_paint);
                    }
                }
                // Each record draws a line from where it was made (lat, lng) to its event position
                // (eventlat, eventlng), an icon at the event position and a turned direction icon
                // at the record position.
                for (Record record : patrol.records) {
                    Point you = new Point();
                    Projection pjLast = mapView.getProjection();
                    GeoPoint myPoint = new GeoPoint(record.lat,
                            record.lng);
                    pjLast.toPixels(myPoint, you);
                    Point end = new Point();
                    pjLast.toPixels(new GeoPoint(record.eventlat, record.eventlng), end);
                    // Type "0" records are green and use the picture icons; every other type is
                    // red and uses the record icons with a distance label.
                    if (record.type.equals("0")) {
                        route_paint.setColor(Color.parseColor("#6dc22e"));
                    } else {
                        route_paint.setColor(Color.parseColor("#ff0000"));
                    }
                    route_paint.setStrokeWidth(4);
                    canvas.drawLine(you.x, you.y, end.x,
                            end.y, route_paint);
                    // route_paint also draws the dashed route, so white and width 8 are restored
                    // before the next record or frame.
                    route_paint.setColor(Color.WHITE);
                    route_paint.setStrokeWidth(8);
                    if(record.type.equals("0")) {
                        mapView.getProjection().toPixels(new GeoPoint(record.eventlat, record.eventlng), you);
                        // The icon's top-left corner is stored on the record for
                        // onSingleTapConfirmed; it is rewritten on every draw so the hit box
                        // follows panning and zooming.
                        record.x = you.x - recordPicBitmap.getWidth() / 2.0f;
                        record.y = you.y - recordPicBitmap.getHeight();
                        canvas.drawBitmap(recordPicBitmap, record.x,
                                record.y, patrol_paint);
                    }
                    else {
                        mapView.getProjection().toPixels(new GeoPoint(record.eventlat, record.eventlng), you);
                        record.x = you.x - recordBitmap.getWidth() / 2.0f;
                        record.y = you.y - recordBitmap.getHeight();
                        canvas.drawBitmap(recordBitmap, record.x,
                                record.y, patrol_paint);
                        // Text needs a fill style; afterwards the paint goes back to the blue
                        // stroke the track uses on the next frame.
                        patrol_paint.setStyle(Style.FILL);
                        patrol_paint.setColor(Color.parseColor("#ff0000"));
                        // The label sits 5 px left of and 10 px above the icon's top-left corner.
                        canvas.drawText(TCommmUtil.getDistance(record.eventdistance), record.x - 5, record.y - 10, patrol_paint);
                        patrol_paint.setStyle(Style.STROKE);
                        patrol_paint.setColor(Color.parseColor("#00aaee"));
                    }
                    // you was overwritten with the event position above, so the record position is
                    // projected again for the direction icon.
                    you = new Point();
                    pjLast.toPixels(new GeoPoint(record.lat, record.lng), you);
                    canvas.save();
                    // The direction icon is centred on the record position and turned by
                    // eventangle about it; save and restore confine the turn to this icon.
                    canvas.rotate(record.eventangle, you.x, you.y);
                    if(record.type.equals("0"))
                        canvas.drawBitmap(directionRecordBmp,
                                you.x - directionRecordBmp.getWidth() / 2.0f, you.y
                                        - directionRecordBmp.getHeight() / 2.0f, patrol_paint);
                    else
                        canvas.drawBitmap(directionRecordBitmap,
                                you.x - directionRecordBitmap.getWidth() / 2.0f, you.y
                                        - directionRecordBitmap.getHeight() / 2.0f, patrol_paint);

                    canvas.restore();
                }
            }

            // Drawn after the patrol so it lies on top, anchored by the centre of its bottom edge;
            // the icon's top-left corner is stored in warn.x and warn.y.
            if (warn != null) {
                Point you = new Point();
                mapView.getProjection().toPixels(
                        new GeoPoint(warn.record_lat, warn.record_lng), you);
                warn.x  = you.x - recordBitmap.getWidth() / 2.0f;
                warn.y = you.y - recordBitmap.getHeight();
                canvas.drawBitmap(recordBitmap, warn.x,
                        warn.y, patrol_paint);
            }

        } catch (Exception e) {
            // Any exception, such as malformed path JSON, stops the rest of this frame's drawing
            // and is only logged.
            Log.i("exx", e.toString());
        }
    }

    /**
     * When a warning is set and the network is connected, any tap opens its record detail,
     * wherever it lands. Otherwise the first record whose stored icon corner lies in the hit box
     * opens a detail screen: type "1" opens the record screen and every other type opens the
     * picture screen. Every path returns false, leaving the tap unconsumed.
     */
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        Point point = new Point(x, y);
        if (warn != null && Util.isNetworkConnect()) {
            Intent intent = new Intent(mapView.getContext(), PatrolRecordInfoActivity.class);
            intent.putExtra("ids", warn.record_ids);
            mapView.getContext().startActivity(intent);
        } else if (patrol != null) {
            for (int i = 0; i < patrol.records.size(); i++) {
                Record record = patrol.records.get(i);
                // Records are tested in list order, so when icons overlap the earliest record
                // wins.
                if (isContain(record.x, record.y, point)) {
                    if (record.type.equals("1")) {
                        if (baseFragment != null) {
                            Intent intent = new Intent(baseFragment.getMyContext(), PatrolRecordInfoActivity.class);
                            // The patrol's track and route are copied onto the record before it
                            // goes into the intent, so the detail screen receives them with it.
                            record.path = patrol.path;
                            record.route_path = patrol.route_path;
                            intent.putExtra("record", record);
                            intent.putExtra("index", i);
                            baseFragment.startActivityForResult(intent, 99);
                        } else {
                            Intent intent = new Intent(mapView.getContext(), PatrolRecordInfoActivity.class);
                            record.path = patrol.path;
                            record.route_path = patrol.route_path;
                            intent.putExtra("record", record);
                            mapView.getContext().startActivity(intent);
                        }
                    } else {
                        if (baseFragment != null) {
                            Intent intent = new Intent(baseFragment.getMyContext(), PatrolPicInfoActivity.class);
                            intent.putExtra("record", record);
                            intent.putExtra("index", i);
                            baseFragment.startActivityForResult(intent, 99);
                        } else {
                            Intent intent = new Intent(mapView.getContext(), PatrolPicInfoActivity.class);
                            intent.putExtra("record", record);
                            mapView.getContext().startActivity(intent);
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Checks both axes against RADIUS * 2, which makes a square box; x and y are the icon corner
     * stored by draw.
     */
    private boolean isContain(float x, float y, Point point) {
        return Math.abs(point.x - x) < RADIUS * 2
                && Math.abs(point.y - y) < RADIUS * 2;
    }

    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
    }

    public void setWarn(Warn warn) {
        this.warn = warn;
    }

    public void setPatrol(Patrol patrol) {
        this.patrol = patrol;
    }

    public void setPatrol(Patrol patrol, BaseFragment baseFragment) {
        this.patrol = patrol;
        this.baseFragment = baseFragment;
    }

    /**
     * Adds one record to the shown patrol, creating a patrol with the record's ids if none is set.
     * The patrol's path and route path are replaced by the record's, so the last record added
     * decides the track drawn.
     */
    public void setRecord(Record record) {
        if (record != null) {
            if (patrol == null) {
                patrol = new Patrol();
                patrol.ids = record.ids;
            }
            patrol.records.add(record);
            patrol.path = record.path;
            patrol.route_path = record.route_path;
        }
    }

    /**
     * A null route empties the route path, so no dashed line is drawn; otherwise the route's path
     * replaces it, and a patrol is created if needed.
     */
    public void setRoute(Route route) {
        if (route == null) {
            if (patrol != null) {
                patrol.route_path = "";
            }
        } else {
            if (patrol == null) {
                patrol = new Patrol();
            }
            patrol.route_path = route.path;
        }
    }

    public void clear() {
        route_paint = patrol_paint = null;
    }

}
