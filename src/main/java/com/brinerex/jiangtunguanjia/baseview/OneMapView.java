/*
 * Shows a route, warning, patrol or record on an osmdroid map. Each setPoint picks a zoom with
 * MapPointCompare.getScare from the item's path and the given width and height, centers on the
 * item's coordinates and hands the item to one shared RouteOverlay. The map is configured only
 * while geoPoint is still null. clear tears everything down; after it, mapview is null, and no
 * other method can be called.
 */
package com.brinerex.jiangtunguanjia.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.entity.Patrol;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.entity.Route;
import com.brinerex.jiangtunguanjia.entity.Warn;
import com.brinerex.jiangtunguanjia.map.MapPointCompare;
import com.brinerex.jiangtunguanjia.map.RouteOverlay;

import org.json.JSONArray;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class OneMapView extends LinearLayout {
    MapView mapview;
    GeoPoint geoPoint;
    RouteOverlay routeOverlay;
    /**
     * Zoom read by initOsmdroidMap; setPoint overwrites it before that call.
     */
    int  lever = Constans.DEFAULT_MAP_LEVEL;

    public OneMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OneMapView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.map_view, this);
        mapview = (MapView) findViewById(R.id.mapview);
    }


    public void setPoint(Route route,int with_d,int height_d) {
        if (route != null) {
            lever = MapPointCompare.getMapPointCompare().getScare(route.path,with_d,height_d);
            initOsmdroidMap(route.lat, route.lng);
            addOverlay(route);
        }
    }

    public void setPoint(Warn warn, int with_d, int height_d) {
        // Warnings have no path, so the default zoom is used.
        this.lever = Constans.DEFAULT_MAP_LEVEL;
        initOsmdroidMap(warn.record_lat, warn.record_lng);
        addOverlay(warn);
    }

    public void setPoint(Patrol patrol, int with_d, int height_d) {
        if (patrol != null) {
            // The route path is used when present, with the patrol's own path as the fallback.
            if (!Util.isNull(patrol.route_path)) {
                lever = MapPointCompare.getMapPointCompare().getScare(patrol.route_path, with_d, height_d);
            } else {
                lever = MapPointCompare.getMapPointCompare().getScare(patrol.path, with_d, height_d);
            }
            // A level at or above the maximum falls back to the default zoom rather than being
            // capped.
            if (lever >= Constans.MAX_MAP_LEVEL) {
               lever = Constans.DEFAULT_MAP_LEVEL;
            }
            initOsmdroidMap(patrol.lat, patrol.lng);
            addOverlay(patrol);
        }
    }

    public void setPoint(Record record,int with_d,int height_d){
        setPoint(record,false, with_d,height_d);
    }

    public void setPoint(Record record,boolean multiTouchControls,int with_d,int height_d){
        if (record != null) {
          lever = MapPointCompare.getMapPointCompare().getScare(record.route_path,with_d,height_d);
          initOsmdroidMap(record.lat, record.lng);
          // Set after initOsmdroidMap, which turns multi-touch off on first setup, so the caller's
          // choice is the one kept.
          mapview.setMultiTouchControls(multiTouchControls);
          addOverlay(record);
        }
    }

    /**
     * Reuses the last center, so a setPoint call must come first to set geoPoint.
     */
    public void setLever(JSONArray jsonArray, int with_d, int height_d) {
        lever = MapPointCompare.getMapPointCompare().getScare(jsonArray, with_d, height_d);
        mapview.getController().setZoom(lever);
        mapview.getController().setCenter(geoPoint);
    }

    private void initOsmdroidMap(double lat, double lng) {
            // Tile source, gestures and max zoom are applied only once; later calls only rezoom
            // and recenter.
            if (geoPoint == null) {
                mapview.setTileSource(Util.getLightTileSource());
                mapview.setMultiTouchControls(false);
                mapview.setTilesScaledToDpi(true);
                mapview.setFlingEnabled(false);
                mapview.setBuiltInZoomControls(false);
                mapview.setMaxZoomLevel(Constans.MAX_MAP_LEVEL);
            }
            geoPoint = new GeoPoint(lat,lng);
            mapview.getController().setZoom(lever);
            mapview.getController().setCenter(geoPoint);
    }


    private void addOverlay(Route route) {
        // The overlay is created lazily and added to the map once. Every addOverlay reuses it,
        // passes it the new item and invalidates the map so it redraws.
        if (routeOverlay == null) {
            routeOverlay = new RouteOverlay(getContext());
            mapview.getOverlays().add(routeOverlay);
        }
        routeOverlay.setRoute(route);
        mapview.invalidate();
    }

    private void addOverlay(Warn warn) {
        if (routeOverlay == null) {
            routeOverlay = new RouteOverlay(getContext());
            mapview.getOverlays().add(routeOverlay);
        }
        routeOverlay.setWarn(warn);
        mapview.invalidate();
    }

    private void addOverlay(Patrol patrol) {
        if (routeOverlay == null) {
            routeOverlay = new RouteOverlay(getContext());
            mapview.getOverlays().add(routeOverlay);
        }
        routeOverlay.setPatrol(patrol);
        mapview.invalidate();
    }

    public void addOverlay(Record record) {
        if (routeOverlay == null) {
            routeOverlay = new RouteOverlay(getContext());
            mapview.getOverlays().add(routeOverlay);
        }
        routeOverlay.setRecord(record);
        // In the code here, only a record turns line drawing on.
        routeOverlay.setDrawLine(true);
        mapview.invalidate();
    }

    public void clear(){
        if (routeOverlay != null) {
            routeOverlay.clear();
        }
        // empty_view is inflated into this layout beside the map, not in place of it.
        inflate(getContext(), R.layout.empty_view, this);
        routeOverlay = null;
        geoPoint = null;
        // Clears the overlays and cached tiles, drops the references and asks the VM to collect
        // them.
        mapview.getOverlays().clear();
        mapview.getTileProvider().clearTileCache();
        mapview = null;
        System.gc();
    }
}
