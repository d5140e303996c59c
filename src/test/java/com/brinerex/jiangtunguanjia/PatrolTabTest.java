package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.TimeHelper;
import com.brinerex.jiangtunguanjia.baseview.xview.XListView;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.entity.Route;
import com.brinerex.jiangtunguanjia.map.MapPointCompare;
import com.brinerex.jiangtunguanjia.patrol.SelectRouteActivity;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.entity.Patrol;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The patrol tab, MainActivity's first tab, against the back-end stand-in. */
public class PatrolTabTest extends AppTestCase {
    private MainActivity main;
    private PatrolFragment tab;

    private void openTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login("13800000001");
        main = start(MainActivity.class);
        tab = main.patrolFragment;
        waitUntil(() -> tab.routeOverlay != null);
    }

    /** Hands MainActivity a location fix, as the AMap client would. */
    private void fix(double lat, double lng) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setErrorCode(0);
        location.setDistrict("江岸区");
        location.setAddress("湖北省武汉市江岸区沿江大道");
        main.onLocationChanged(location);
    }

    private void gps(boolean on) {
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** A chronometer tick at the given second of the running patrol. */
    private void tick(int second) {
        tab.date = new Date(System.currentTimeMillis() - second * 1000L - 500);
        tab.onChronometerTick(tab.chronometer);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    private static long count(Class<?> table) {
        try {
            return Util.getDbManager().selector(table).count();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private View view(int id) {
        return tab.getView().findViewById(id);
    }

    @Test
    public void mapControls() throws Exception {
        openTab();
        fix(30.52, 114.42);
        view(R.id.patrol_locate_img).performClick();
        assertEquals(30.52, tab.mapview.getMapCenter().getLatitude(), 1e-4);
        assertEquals(114.42, tab.mapview.getMapCenter().getLongitude(), 1e-4);
        GeoPoint flag = (GeoPoint) field(tab.flagOverlay, "centerGeoPoint");
        assertEquals(30.52, flag.getLatitude(), 1e-9);

        assertEquals(Constans.DEFAULT_MAP_LEVEL, tab.mapview.getZoomLevel());
        for (int i = 0; i < 5; i++) {
            view(R.id.patrol_add_img).performClick();
        }
        assertEquals(Constans.MAX_MAP_LEVEL, tab.mapview.getZoomLevel());
        for (int i = 0; i < 20; i++) {
            view(R.id.patrol_minus_img).performClick();
        }
        System.out.println("min zoom " + tab.mapview.getZoomLevel());

        assertEquals("GoogleSatellite", tab.mapview.getTileProvider().getTileSource().name());
        view(R.id.patrol_map_mode_img).performClick();
        assertEquals("GoogleStandard", tab.mapview.getTileProvider().getTileSource().name());
        view(R.id.patrol_map_mode_img).performClick();
        assertEquals("GoogleSatellite", tab.mapview.getTileProvider().getTileSource().name());
    }

    @Test
    public void startPatrol() throws Exception {
        openTab();
        fix(30.50375, 114.40877);
        gps(false);
        view(R.id.patrol_start_img).performClick();
        assertTrue(dialogText(), dialogText().contains("GPS定位更加精准"));
        assertEquals(View.GONE, view(R.id.patrol_finish_img).getVisibility());
        assertTrue(Util.getDbManager().findAll(Patrol.class) == null || Util.getDbManager().findAll(Patrol.class).isEmpty());

        Util.setConfigValues(Constans.PATH, "[[1,2]]");
        gps(true);
        view(R.id.patrol_start_img).performClick();
        assertEquals(View.VISIBLE, view(R.id.patrol_finish_img).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.patrol_take_photo_img).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.patrol_time_distance_ll).getVisibility());
        assertEquals(View.GONE, view(R.id.patrol_path_img).getVisibility());
        List<Patrol> rows = Util.getDbManager().findAll(Patrol.class);
        assertEquals(1, rows.size());
        assertEquals("", rows.get(0).stoptime);
        assertEquals("u0001", rows.get(0).uid);
        assertEquals("[]", Util.getConfigtValueByKey(Constans.PATH));

        tick(1);   // first fix: first point
        tick(2);   // not a 5th second: nothing
        fix(30.50475, 114.40877);
        tick(7);   // moved, but not a 5th second
        assertEquals(1, new JSONArray(Util.getConfigtValueByKey(Constans.PATH)).length());
        tick(10);  // moved about 111 m: new point
        fix(30.50476, 114.40877);
        tick(15);  // moved under 10 m: the last point again
        JSONArray path = new JSONArray(Util.getConfigtValueByKey(Constans.PATH));
        assertEquals(3, path.length());
        assertEquals(30.50475, path.getJSONArray(2).getDouble(1), 1e-9);
        int distance = TCommmUtil.getDistance();
        assertTrue(distance > 100 && distance < 120);
        assertEquals(distance, tab.patrol.distance);
        assertEquals(TCommmUtil.getDistance(distance), ((TextView) view(R.id.patrol_distance_txt)).getText().toString());
        assertEquals("00:00:15", ((TextView) view(R.id.patrol_time_txt)).getText().toString());
    }

    /** Starts a patrol at the fix and walks it with ticks to the given points (lat, lng pairs). */
    private void walk(double... latLng) {
        fix(latLng[0], latLng[1]);
        gps(true);
        view(R.id.patrol_start_img).performClick();
        tick(1);
        for (int i = 2; i < latLng.length; i += 2) {
            fix(latLng[i], latLng[i + 1]);
            tick(5 * i);
        }
    }

    private void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void finishUnder100mDiscards() throws Exception {
        openTab();
        walk(30.50375, 114.40877, 30.50400, 114.40877);
        view(R.id.patrol_finish_img).performClick();
        assertTrue(dialogText(), dialogText().contains("本次巡护距离小于100米且未做任何记录"));
        ok();
        assertEquals(0, count(Patrol.class));
        assertEquals(View.GONE, view(R.id.patrol_finish_img).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.patrol_path_img).getVisibility());
        assertEquals(null, tab.patrol);
    }

    @Test
    public void finishSaves() throws Exception {
        openTab();
        while (shadowOf(main.getApplication()).getNextStartedService() != null) { }
        walk(30.50375, 114.40877, 30.50475, 114.40877, 30.50575, 114.40877);
        view(R.id.patrol_finish_img).performClick();
        assertTrue(dialogText(), dialogText().contains("点击“确定”结束"));
        ok();
        Patrol row = Util.getDbManager().findFirst(Patrol.class);
        assertTrue(row.stoptime.length() == 19);
        assertEquals(3, new JSONArray(row.path).length());
        assertEquals("江岸区", row.address);
        assertEquals("保存成功", lastToast());
        assertEquals("com.brinerex.jiangtunguanjia.http.PatrolIntentService",
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, main.viewPager.getCurrentItem());
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void restoresUnfinishedPatrol() throws Exception {
        Patrol left = new Patrol();
        left.idss = "p-left";
        left.uid = "u0001";
        left.starttime = TimeHelper.getInstance().dateToString(new Date(System.currentTimeMillis() - 3600_000L), "yyyy-MM-dd HH:mm:ss");
        left.stoptime = "";
        left.path = "[[114.40877,30.50375],[114.40877,30.50475]]";
        Util.getDbManager().save(left);
        Record record = new Record();
        record.idss = "r-left";
        record.patrol_idss = "p-left";
        record.type = "0";
        Util.getDbManager().save(record);
        openTab();
        assertTrue(dialogText(), dialogText().contains("您上次巡护途中意外关闭了APP"));
        assertEquals("p-left", tab.patrol.idss);
        assertEquals(1, tab.patrol.records.size());
        // the track goes on from the stored one
        assertTrue(Util.getConfigtValueByKey(Constans.PATH).startsWith(left.path.substring(0, left.path.length() - 1)));
        assertEquals(View.VISIBLE, view(R.id.patrol_finish_img).getVisibility());
        tab.onChronometerTick(tab.chronometer);
        assertTrue(((TextView) view(R.id.patrol_time_txt)).getText().toString().startsWith("01:00:0"));
    }

    @Test
    public void selectsAndClearsRoute() throws Exception {
        openTab();
        view(R.id.patrol_path_img).performClick();
        Intent select = nextStarted(main);
        assertEquals(SelectRouteActivity.class.getName(), select.getComponent().getClassName());
        SelectRouteActivity routes = start(SelectRouteActivity.class, select);
        XListView list = routes.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals(2, count(Route.class));
        Util.getDbManager().delete(Route.class);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
        waitUntil(() -> count(Route.class) == 2);
        list.performItemClick(null, 1, 1);
        assertTrue(routes.isFinishing());
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, shadowOf(routes).getResultIntent());
        assertEquals("rt01", tab.route.route_ids);
        assertEquals(30.50375, tab.mapview.getMapCenter().getLatitude(), 1e-4);
        int fit = MapPointCompare.getMapPointCompare().getScare(tab.route.path, TCommmUtil.screenWidthDp(), TCommmUtil.screenHeightDp() - 100);
        assertEquals(fit, tab.mapview.getZoomLevel());
        Patrol drawn = (Patrol) field(tab.routeOverlay, "patrol");
        assertEquals(tab.route.path, drawn.route_path);
        view(R.id.patrol_path_img).performClick();
        assertEquals(null, tab.route);
        assertEquals("", drawn.route_path);
    }
}
