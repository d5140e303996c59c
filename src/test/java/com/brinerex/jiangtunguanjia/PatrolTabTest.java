/*
 * Tests PatrolFragment inside MainActivity against the local back-end: the map controls, starting,
 * walking and finishing a patrol, restoring an unfinished one, choosing a route, photo and event
 * records through their chain of screens, and the uploads of PatrolIntentService. openTab grants
 * permissions, logs in and waits for the route overlay; the fields main and tab are shared by
 * every helper. fix() hands MainActivity an AMapLocation, and tick() backdates tab.date so that
 * onChronometerTick sees a given elapsed second; between them they decide when track points are
 * taken. back() returns a child screen's result to its parent, and failSaves makes inserts fail
 * through a SQLite trigger.
 */
package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.content.Intent;
import android.view.MotionEvent;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.TimeHelper;
import com.brinerex.jiangtunguanjia.baseview.NumberView;
import com.brinerex.jiangtunguanjia.baseview.xview.XListView;
import com.brinerex.jiangtunguanjia.entity.ListPatrol;
import com.brinerex.jiangtunguanjia.entity.ListReserve;
import com.brinerex.jiangtunguanjia.entity.Question;
import com.brinerex.jiangtunguanjia.entity.QuestionType;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.entity.Reserve;
import com.brinerex.jiangtunguanjia.entity.Warn;
import com.brinerex.jiangtunguanjia.http.JsonResponseParser;
import com.brinerex.jiangtunguanjia.http.MyRequestParams;
import com.brinerex.jiangtunguanjia.http.PatrolIntentService;
import com.brinerex.jiangtunguanjia.patrol.AddPatrolActivity;
import com.brinerex.jiangtunguanjia.patrol.AddPicInfoActivity;
import com.brinerex.jiangtunguanjia.patrol.PatrolDistanceActivity;
import com.brinerex.jiangtunguanjia.patrol.PatrolQuestionActivity;
import com.brinerex.jiangtunguanjia.patrol.PatrolQuestionTypeActivity;
import com.brinerex.jiangtunguanjia.entity.Route;
import com.brinerex.jiangtunguanjia.map.MapPointCompare;
import com.brinerex.jiangtunguanjia.patrol.SelectRouteActivity;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.entity.Patrol;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.xutils.x;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowDialog;

/** The patrol tab, MainActivity's first tab, against the back-end stand-in. */
public class PatrolTabTest extends AppTestCase {
    private MainActivity main;
    private PatrolFragment tab;

    private void openTab() {
        // Granting the permissions up front keeps permission requests out of the flow, so the
        // intents the tests read are the app's own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS);
        login("13800000001");
        main = start(MainActivity.class);
        // Drains the intents already started, so that nextStarted in a test returns what that
        // test's click opened.
        while (nextStarted(main) != null) {
            // login's start of MainActivity
        }
        tab = main.patrolFragment;
        // The tab's map setup finishes after start; routeOverlay being set shows it is ready, and
        // asserting earlier would find it null.
        waitUntil(() -> tab.routeOverlay != null);
    }

    /** Hands MainActivity a location fix, as the AMap client would. */
    private void fix(double lat, double lng) {
        // An error code of 0 marks the fix as valid. The district is what a saved patrol takes as
        // its address, as finishSaves checks.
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
        // The extra 500 ms puts the elapsed time in the middle of the given second instead of on
        // its edge; for second 5, date is 5.5 s in the past.
        tab.date = new Date(System.currentTimeMillis() - second * 1000L - 500);
        tab.onChronometerTick(tab.chronometer);
    }

    private static String texts(View v) {
        // A TextView adds its text followed by "|", a ViewGroup adds its children's texts in
        // order, and any other view adds nothing.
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

    /** The showing dialog with this text (the update dialog may show at any time). */
    private static Dialog dialog(String text) {
        // Looks through every dialog shown so far, keeping those still showing, because another
        // dialog may be the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        throw new AssertionError("no dialog: " + text);
    }

    /** The rows of a table; -1 while a refresh has dropped it and not yet made it again. */
    private static long count(Class<?> table) {
        try {
            // Returns -1 instead of throwing while the table is missing, so that polling waits can
            // compare it with a count.
            return Util.getDbManager().selector(table).count();
        } catch (Exception e) {
            return -1;
        }
    }

    /** The services started since the last call, by class name. */
    private String startedServices() {
        StringBuilder names = new StringBuilder();
        // Each getNextStartedService call consumes one intent, so a later call returns "" unless
        // new services have started; tests call it once first to clear the queue.
        for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
            names.append(i.getComponent().getClassName());
        }
        return names.toString();
    }

    private View view(int id) {
        return tab.getView().findViewById(id);
    }

    @Test
    public void mapControls() throws Throwable {
        openTab();
        fix(30.52, 114.42);
        // The locate button centres the map on the last fix and moves the flag there.
        view(R.id.patrol_locate_img).performClick();
        assertEquals(30.52, tab.mapview.getMapCenter().getLatitude(), 1e-4);
        assertEquals(114.42, tab.mapview.getMapCenter().getLongitude(), 1e-4);
        GeoPoint flag = (GeoPoint) field(tab.flagOverlay, "centerGeoPoint");
        assertEquals(30.52, flag.getLatitude(), 1e-9);

        assertEquals(Constans.DEFAULT_MAP_LEVEL, tab.mapview.getZoomLevel());
        // From DEFAULT_MAP_LEVEL, five zoom-in clicks reach MAX_MAP_LEVEL and stop there. Twenty
        // zoom-outs then reach the lower bound, where one more click leaves the level unchanged.
        for (int i = 0; i < 5; i++) {
            view(R.id.patrol_add_img).performClick();
        }
        assertEquals(Constans.MAX_MAP_LEVEL, tab.mapview.getZoomLevel());
        for (int i = 0; i < 20; i++) {
            view(R.id.patrol_minus_img).performClick();
        }
        int low = tab.mapview.getZoomLevel();
        view(R.id.patrol_minus_img).performClick();
        assertEquals(low, tab.mapview.getZoomLevel());
        assertTrue(low >= Constans.MIN_MAP_LEVEL && low < Constans.DEFAULT_MAP_LEVEL);

        assertEquals("GoogleSatellite", tab.mapview.getTileProvider().getTileSource().name());
        // The mode button switches between the two tile sources, and satellite is the one shown
        // first.
        view(R.id.patrol_map_mode_img).performClick();
        assertEquals("GoogleStandard", tab.mapview.getTileProvider().getTileSource().name());
        view(R.id.patrol_map_mode_img).performClick();
        assertEquals("GoogleSatellite", tab.mapview.getTileProvider().getTileSource().name());

        // Cleared as its screen goes, the flag draws nothing, even when handed a point after.
        tab.flagOverlay.clear();
        tab.flagOverlay.setCenterGeoPoint(new GeoPoint(30.52, 114.42));
        // There is no assert: the test passes as long as drawing after clear does not throw.
        tab.flagOverlay.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), tab.mapview, false);
    }

    @Test
    public void startPatrol() throws Throwable {
        openTab();
        fix(30.50375, 114.40877);
        // With GPS off, the start button only shows the GPS prompt, so the finish button stays
        // hidden and no Patrol row is saved.
        gps(false);
        view(R.id.patrol_start_img).performClick();
        dialog("GPS定位更加精准");
        assertEquals(View.GONE, view(R.id.patrol_finish_img).getVisibility());
        assertEquals(0, count(Patrol.class));

        // A PATH left over in the config is reset to [] when a new patrol starts.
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
        // Points are taken on the first tick and then only on seconds divisible by 5, so the move
        // before second 7 still leaves a single point.
        assertEquals(1, new JSONArray(Util.getConfigtValueByKey(Constans.PATH)).length());
        tick(10);  // moved about 111 m: new point
        fix(30.50476, 114.40877);
        tick(15);  // moved under 10 m: the last point again
        // At second 10, a move of 0.001° of latitude (about 111 m) adds a point. At second 15, a
        // move of 0.00001° (about 1 m) is under 10 m, so the previous point is repeated. That
        // gives 3 entries, the third at 30.50475.
        JSONArray path = new JSONArray(Util.getConfigtValueByKey(Constans.PATH));
        assertEquals(3, path.length());
        // Entries are [lng, lat] pairs, so index 1 is the latitude.
        assertEquals(30.50475, path.getJSONArray(2).getDouble(1), 1e-9);
        int distance = TCommmUtil.getDistance();
        // The total in metres comes from the single step of about 111 m, so it falls between 100
        // and 120.
        assertTrue(distance > 100 && distance < 120);
        assertEquals(distance, tab.patrol.distance);
        // The one-argument overload turns the metres into the text the screen shows.
        assertEquals(TCommmUtil.getDistance(distance), ((TextView) view(R.id.patrol_distance_txt)).getText().toString());
        assertEquals("00:00:15", ((TextView) view(R.id.patrol_time_txt)).getText().toString());
    }

    /** Starts a patrol at the fix and walks it with ticks to the given points (lat, lng pairs). */
    private void walk(double... latLng) {
        fix(latLng[0], latLng[1]);
        gps(true);
        view(R.id.patrol_start_img).performClick();
        tick(1);
        // Ticks fall at seconds 5 × i for i = 2, 4, …, that is 10, 20 and so on. Each is a
        // multiple of 5, so every fix after the first can become a point.
        for (int i = 2; i < latLng.length; i += 2) {
            fix(latLng[i], latLng[i + 1]);
            tick(5 * i);
        }
    }

    private static void ok(String text) {
        dialog(text).findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void finishUnder100mDiscards() throws Throwable {
        openTab();
        // A step of 0.00025° (about 28 m) with no records stays under 100 m, so finishing offers
        // to discard the patrol.
        walk(30.50375, 114.40877, 30.50400, 114.40877);
        view(R.id.patrol_finish_img).performClick();
        ok("本次巡护距离小于100米且未做任何记录");
        assertEquals(0, count(Patrol.class));
        assertEquals(View.GONE, view(R.id.patrol_finish_img).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.patrol_path_img).getVisibility());
        assertEquals(null, tab.patrol);
    }

    @Test
    public void finishSaves() throws Throwable {
        openTab();
        // Clears the services started before the walk, so that the later check sees only the one
        // the finish starts.
        startedServices();
        // Two steps of 0.001° each make about 222 m, which is over the discard threshold.
        walk(30.50375, 114.40877, 30.50475, 114.40877, 30.50575, 114.40877);
        view(R.id.patrol_finish_img).performClick();
        ok("点击“确定”结束");
        Patrol row = Util.getDbManager().findFirst(Patrol.class);
        // A length of 19 matches the yyyy-MM-dd HH:mm:ss format.
        assertTrue(row.stoptime.length() == 19);
        assertEquals(3, new JSONArray(row.path).length());
        assertEquals("江岸区", row.address);
        assertEquals("保存成功", lastToast());
        assertEquals(PatrolIntentService.class.getName(), startedServices());
        // After saving, the screen switches to the history tab (page 1), which shows its loading
        // dialog.
        assertEquals(1, main.viewPager.getCurrentItem());
        dialog("加载中...");
        upload();
        JSONObject sent = patrolsOnServer().getJSONObject(0).getJSONObject("patrol");
        assertEquals(row.path, sent.getString("path"));
        assertEquals(row.stoptime, sent.getString("stoptime"));
    }

    @Test
    public void restoresUnfinishedPatrol() throws Throwable {
        Patrol left = new Patrol();
        left.idss = "p-left";
        left.uid = "u0001";
        // The start is one hour back, so the restored chronometer reads 01:00:0x on its first
        // tick.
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
        dialog("您上次巡护途中意外关闭了APP");
        assertEquals("p-left", tab.patrol.idss);
        assertEquals(1, tab.patrol.records.size());
        // the track goes on from the stored one
        assertTrue(Util.getConfigtValueByKey(Constans.PATH).startsWith(left.path.substring(0, left.path.length() - 1)));
        assertEquals(View.VISIBLE, view(R.id.patrol_finish_img).getVisibility());
        tab.onChronometerTick(tab.chronometer);
        assertTrue(((TextView) view(R.id.patrol_time_txt)).getText().toString().startsWith("01:00:0"));
    }

    @Test
    public void selectsAndClearsRoute() throws Throwable {
        openTab();
        view(R.id.patrol_path_img).performClick();
        Intent select = nextStarted(main);
        assertEquals(SelectRouteActivity.class.getName(), select.getComponent().getClassName());
        SelectRouteActivity routes = start(SelectRouteActivity.class, select);
        XListView list = routes.findViewById(R.id.listview);
        // Two routes plus the list's header and footer give 4 adapter items.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals(2, count(Route.class));
        // The local routes are deleted and then a pull from y=10 to y=600 refreshes the list,
        // which fetches both routes again and stores them.
        Util.getDbManager().delete(Route.class);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
        waitUntil(() -> count(Route.class) == 2);
        // Position 1 is the first route after the header; choosing it sets the screen's result and
        // finishes it.
        list.performItemClick(null, 1, 1);
        assertTrue(routes.isFinishing());
        // Robolectric does not deliver the result by itself, so it is handed to MainActivity here.
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, shadowOf(routes).getResultIntent());
        assertEquals("rt01", tab.route.route_ids);
        assertEquals(30.50375, tab.mapview.getMapCenter().getLatitude(), 1e-4);
        // getScare picks the zoom that fits the route's path into the screen's dp width and its
        // height less 100 dp, and the tab has to use that level.
        int fit = MapPointCompare.getMapPointCompare().getScare(tab.route.path, TCommmUtil.screenWidthDp(), TCommmUtil.screenHeightDp() - 100);
        assertEquals(fit, tab.mapview.getZoomLevel());
        // A single point fits at the closest level.
        assertEquals(Constans.MAX_MAP_LEVEL, MapPointCompare.getMapPointCompare().getScare(new JSONArray("[[114.40877,30.50375]]"), 360, 220));
        // The route overlay draws a Patrol whose route_path takes the chosen route's path;
        // clearing the route sets it back to "".
        Patrol drawn = (Patrol) field(tab.routeOverlay, "patrol");
        assertEquals(tab.route.path, drawn.route_path);
        view(R.id.patrol_path_img).performClick();
        assertEquals(null, tab.route);
        assertEquals("", drawn.route_path);
    }

    /** Runs the upload service as MainActivity starts it and waits for its refresh broadcast. */
    private void upload() {
        // Clearing first means the wait below only sees the refresh broadcast from this run.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        Robolectric.buildService(PatrolIntentService.class, new Intent()).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "action.refresh".equals(i.getAction())));
    }

    /** The camera: writes a photo into the file the app handed over and returns RESULT_OK. */
    private void shoot(Activity activity) throws Exception {
        Intent camera = nextStarted(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Hands the child screen's result back to the screen that started it. */
    private static void back(Activity parent, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        // Passes the child's result code and result intent to the parent, the way finishing the
        // child would.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Makes the database refuse new records, as a full disk would, or take them again. */
    private static void failSaves(boolean fail) throws Exception {
        // A BEFORE INSERT trigger that raises ABORT makes every insert into Record fail; dropping
        // it restores normal saves, and IF EXISTS lets the drop run even when no trigger exists.
        Util.getDbManager().execNonQuery(fail ? "CREATE TRIGGER full BEFORE INSERT ON Record BEGIN SELECT RAISE(ABORT, 'disk full'); END"
                : "DROP TRIGGER IF EXISTS full");
    }

    /** Draws the patrol overlay and returns the record as it was drawn. */
    private Record drawn(int index) {
        // Drawing works out each record's screen position, which the tests then read from x.
        tab.routeOverlay.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), tab.mapview, false);
        return tab.patrol.records.get(index);
    }

    @Test
    public void eventRecord() throws Throwable {
        openTab();
        // A first upload fills the local tables that the record screens read later.
        upload();
        walk(30.50375, 114.40877);
        // A heading of 90 (east) is taken from the sensor and later sets the direction of the
        // event point from the reporter.
        tab.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{90, 0, 0}).build());
        // While a patrol is running, the start button opens AddPatrolActivity instead.
        view(R.id.patrol_start_img).performClick();
        Intent addIntent = nextStarted(main);
        AddPatrolActivity add = start(AddPatrolActivity.class, addIntent);
        TextView submit = add.findViewById(R.id.submit_txt);
        submit.performClick();
        ok("请正面朝向事件发生位置拍摄主照片");
        shoot(add);
        // Once the main photo is taken, the button text changes to 下一步.
        waitUntil(() -> submit.getText().toString().equals("下一步"));
        ImageView shown = add.findViewById(R.id.add_patrol_img);
        waitUntil(() -> shown.getDrawable() != null);
        GridView grid = add.findViewById(R.id.gridview);
        ListAdapter photos = grid.getAdapter();
        for (int n = 2; n <= 4; n++) {
            // Each click on the last cell starts the camera, and each shot grows the adapter by
            // one, up to 4.
            grid.performItemClick(null, photos.getCount() - 1, 0);
            shoot(add);
            int count = n;
            waitUntil(() -> photos.getCount() == count);
        }
        // At 4 the last cell refuses with the maximum toast and starts no camera; deleting cell 0
        // then leaves 3.
        grid.performItemClick(null, 3, 0);
        assertEquals("最多只能上传4张图片", lastToast());
        assertNull(nextStarted(add));
        photos.getView(0, null, grid).findViewById(R.id.image_adapter_delete_img).performClick();
        assertEquals(3, photos.getCount());
        submit.performClick();

        Intent distIntent = nextStarted(add);
        // Two extra images remain in the record that is handed on.
        assertEquals(2, new JSONArray(((Record) distIntent.getSerializableExtra("record")).recordimageInfos).length());
        PatrolDistanceActivity dist = start(PatrolDistanceActivity.class, distIntent);
        dist.getTitleView().findViewById(R.id.left_img).performClick();
        dialog("您尚未完成记录，是否要退出？").findViewById(R.id.btn_cancel).performClick();
        assertFalse(dist.isFinishing());
        SeekBar bar = dist.findViewById(R.id.seekbar);
        TextView distance = dist.findViewById(R.id.distance_edt);
        // A typed distance moves the bar; after the field is cleared the bar still fills it.
        distance.setText("300");
        // The bar's progress equals the typed metres.
        assertEquals(300, bar.getProgress());
        distance.setText("100");
        distance.setText("");
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("250", distance.getText().toString());
        dist.findViewById(R.id.submit_txt).performClick();

        Intent typeIntent = nextStarted(dist);
        Record record = (Record) typeIntent.getSerializableExtra("record");
        assertEquals(250, record.eventdistance);
        // The event point lies 250 m from the reporter at heading 90. destinationPoint computes
        // the same point, so both coordinates match to within 1e-9.
        GeoPoint event = new GeoPoint(record.lat, record.lng).destinationPoint(250, 90);
        assertEquals(event.getLongitude(), record.eventlng, 1e-9);
        assertEquals(event.getLatitude(), record.eventlat, 1e-9);
        PatrolQuestionTypeActivity types = start(PatrolQuestionTypeActivity.class, typeIntent);
        GridView typeGrid = types.findViewById(R.id.gridview);
        // The server supplies two question types; position 1 is 非法捕捞, which the next screen
        // receives as qt02.
        waitUntil(() -> typeGrid.getAdapter().getCount() == 2);
        assertEquals("非法捕捞", ((QuestionType) typeGrid.getAdapter().getItem(1)).name);
        typeGrid.performItemClick(null, 1, 1);
        types.findViewById(R.id.next_txt).performClick();

        Intent questionIntent = nextStarted(types);
        assertEquals("qt02", questionIntent.getStringExtra("questiontype_ids"));
        PatrolQuestionActivity questions = start(PatrolQuestionActivity.class, questionIntent);
        TextView next = questions.findViewById(R.id.next_txt);
        next.performClick();
        // The first question is required, so Next without an answer is refused with a toast.
        assertEquals("必填问题，请先回答后再进入下一步", lastToast());
        ListView options = questions.findViewById(R.id.listview);
        options.performItemClick(null, 0, 0);
        // Each answered question moves on one page; on the third page the button reads 完成.
        next.performClick();
        questions.findViewById(R.id.number_add_img).performClick();
        next.performClick();
        assertEquals("完成", next.getText().toString());
        ((TextView) questions.findViewById(R.id.info_edt)).setText("两条渔船");
        // A save that fails takes only this record's own rows with it.
        Util.getDbManager().save(record("r0", "0", "old.jpg"));
        // Template questions have a null record_idss, while answered copies carry the record's
        // idss. Comparing counts shows whether a failed save removed templates or left copies
        // behind.
        long templates = Util.getDbManager().selector(Question.class).where("record_idss", "=", null).count();
        failSaves(true);
        // With inserts into Record failing, the save aborts: the screen stays open, r0 survives,
        // the templates are unchanged and no copies exist for this record.
        next.performClick();
        failSaves(false);
        assertFalse(questions.isFinishing());
        assertNotNull(Util.getDbManager().selector(Record.class).where("idss", "=", "r0").findFirst());
        assertEquals(templates, Util.getDbManager().selector(Question.class).where("record_idss", "=", null).count());
        assertEquals(0, Util.getDbManager().selector(Question.class).where("record_idss", "=", record.idss).count());
        next.performClick();
        assertEquals("保存成功", lastToast());
        Record saved = Util.getDbManager().selector(Record.class).where("idss", "=", record.idss).findFirst();
        JSONArray answers = new JSONArray(saved.questionInfos);
        // Each answer is stored as a string: the checked option, the number value 1 set by the add
        // click, and the typed text.
        assertTrue(answers.getJSONObject(0).getString("answer").contains("{\"text\":\"电鱼\",\"checked\":true}"));
        assertTrue(answers.getJSONObject(1).getString("answer").contains("\"value\":1"));
        assertTrue(answers.getJSONObject(2).getString("answer").contains("两条渔船"));
        // Exactly the three questions of the type are saved as copies for this record.
        assertEquals(3, Util.getDbManager().selector(Question.class).where("record_idss", "=", record.idss).count());
        // the next record of the type gets the type's three questions, not the answered ones too
        PatrolQuestionActivity again = start(PatrolQuestionActivity.class, questionIntent);
        ((ListView) again.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        again.findViewById(R.id.next_txt).performClick();
        again.findViewById(R.id.next_txt).performClick();
        // Reaching 完成 after two more Next clicks shows the new record got the type's three
        // questions, not the copies as well.
        assertEquals("完成", ((TextView) again.findViewById(R.id.next_txt)).getText().toString());

        // Results are handed back from the innermost screen outwards, in the order finishing each
        // screen would deliver them.
        back(types, questionIntent, questions);
        back(dist, typeIntent, types);
        back(add, distIntent, dist);
        back(main, addIntent, add);
        assertEquals(record.idss, drawn(0).idss);
        // Drawing gives the record a nonzero x position.
        assertTrue(drawn(0).x != 0);
        upload();
        // uploaded looks up the server's ids for the record, which the upload has just set.
        JSONObject sent = uploaded(record.idss);
        assertEquals("非法捕捞", sent.getJSONObject("questiontype").getString("name"));
        assertEquals(2, sent.getJSONArray("recordimageList").length());
        assertEquals(250, sent.getJSONObject("record").getInt("eventdistance"));
    }

    @Test
    public void photoRecord() throws Throwable {
        openTab();
        walk(30.50375, 114.40877);
        // A fix at (0, 0) counts as no location, so the photo button starts no camera.
        fix(0, 0);
        view(R.id.patrol_take_photo_img).performClick();
        assertEquals("无法获取定位", lastToast());
        assertNull(nextStarted(main));
        fix(30.50375, 114.40877);
        view(R.id.patrol_take_photo_img).performClick();
        shoot(main);
        // The app starts the info screen only after it has handled the photo, so the test waits
        // for that start.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent infoIntent = nextStarted(main);
        AddPicInfoActivity info = start(AddPicInfoActivity.class, infoIntent);
        TextView desc = info.findViewById(R.id.add_pic_info_edt);
        // 205 characters are typed; the field keeps 200, the counter reads 200/200 and a toast
        // warns.
        desc.setText(new String(new char[205]).replace('\0', '豚'));
        assertEquals(200, desc.getText().length());
        assertEquals("200/200", ((TextView) info.findViewById(R.id.num_txt)).getText().toString());
        assertEquals("字数不能超过200字", lastToast());
        // An empty description is saved as 无备注.
        desc.setText("");
        startedServices();
        // A save that fails takes only this record with it.
        Util.getDbManager().save(record("r0", "0", "old.jpg"));
        failSaves(true);
        info.findViewById(R.id.submit_txt).performClick();
        failSaves(false);
        assertFalse(info.isFinishing());
        assertNotNull(Util.getDbManager().selector(Record.class).where("idss", "=", "r0").findFirst());
        info.findViewById(R.id.submit_txt).performClick();
        Record saved = Util.getDbManager().selector(Record.class).where("idss", "!=", "r0").findFirst();
        assertEquals("无备注", saved.desc);
        assertEquals("0", saved.type);
        assertEquals(tab.patrol.idss, saved.patrol_idss);
        assertTrue(new File(saved.image).exists());
        assertEquals(PatrolIntentService.class.getName(), startedServices());
        back(main, infoIntent, info);
        // With no track point yet, the record is drawn all the same.
        String path = tab.patrol.path;
        // With an empty path the record is still placed and drawn.
        tab.patrol.path = "[]";
        assertTrue(drawn(0).x != 0);
        tab.patrol.path = path;
        // Setting x back to 0 checks that the next draw works out the position again.
        tab.patrol.records.get(0).x = 0;
        assertEquals(saved.idss, drawn(0).idss);
        assertTrue(drawn(0).x != 0);
        upload();
        assertEquals("无备注", uploaded(saved.idss).getJSONArray("recordimageList").getJSONObject(0).getString("desc"));
    }

    /** What the stand-in answers to a call of the logged-in user. */
    private static String ask(String call, String... keyValues) throws Throwable {
        java.util.Map<String, String> body = new java.util.HashMap<>();
        // keyValues is read as alternating key and value; an odd count would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put(keyValues[i], keyValues[i + 1]);
        }
        String answer = x.http().postSync(new MyRequestParams(call, body), String.class);
        // The answer wraps the result as a JSON string under body.result, and that string is what
        // is returned.
        return new JSONObject(answer).getJSONObject("body").getString("result");
    }

    /** The patrols the stand-in holds for the logged-in user, as the history call answers. */
    private static JSONArray patrolsOnServer() throws Throwable {
        return new JSONArray(ask("patrol"));
    }

    /** The uploaded record of a local one, as the stand-in shows it. */
    private static JSONObject uploaded(String idss) throws Throwable {
        Record local = Util.getDbManager().selector(Record.class).where("idss", "=", idss).findFirst();
        // ids, the server id, is only set by an upload, so a null value means the record was never
        // sent.
        assertNotNull(local.ids);
        return new JSONObject(ask("record/view", "record_ids", local.ids));
    }

    private static Record record(String idss, String type, String image) throws Exception {
        Record r = new Record();
        r.idss = idss;
        r.patrol_idss = "p1";
        r.type = type;
        // Each record gets a real image file in the cache dir, because uploads read it and tests
        // check whether it still exists.
        r.image = jpeg(new File(Util.getCacheDir(), image)).getPath();
        r.lat = 30.3;
        r.lng = 114.2;
        r.eventtime = "2026-01-01 08:10:00";
        r.address = "武汉";
        return r;
    }

    private static Patrol patrol(String idss, String uid, String stoptime) {
        Patrol p = new Patrol();
        p.idss = idss;
        p.uid = uid;
        p.name = "江滩";
        p.address = "武汉";
        p.starttime = "2026-01-01 08:00:00";
        p.stoptime = stoptime;
        // Path entries are [lng, lat], all at latitude 30.3.
        p.path = "[[114.1,30.3],[114.2,30.3],[114.3,30.3]]";
        p.distance = 1200;
        return p;
    }

    @Test
    public void uploadsPendingRecordsAndFinishedPatrols() throws Throwable {
        openTab();
        upload();
        // The first upload fetched two reserves from the server.
        assertEquals(2, count(Reserve.class));
        Record photo = record("r1", "0", "photo.jpg");
        photo.desc = "江面";
        Record event = record("r2", "1", "main.jpg");
        event.recordimageInfos = "[{\"desc\":\"\",\"path\":\"" + jpeg(new File(Util.getCacheDir(), "more.jpg")) + "\"}]";
        event.questiontype_ids = "qt01";
        event.reserve_ids = "rs01";
        event.desc = "发现江豚";
        event.questionInfos = "[{\"question_ids\":\"q01\",\"answer\":\"{\\\"value\\\":2}\"},"
                + "{\"question_ids\":\"q02\",\"answer\":\"游动\"},{\"question_ids\":\"q03\",\"answer\":\"\"}]";
        Record refused = record("r3", "1", "refused.jpg");
        refused.recordimageInfos = "[]";
        // qt99 is a question type the server does not know, so it refuses this record.
        refused.questiontype_ids = "qt99";
        Util.getDbManager().save(photo);
        Util.getDbManager().save(event);
        Util.getDbManager().save(refused);
        // Of the three patrols, only p1 is both finished and owned by u0001. p2 is unfinished and
        // p3 belongs to another user, so both stay at status 0.
        Util.getDbManager().save(patrol("p1", "u0001", "2026-01-01 09:00:00"));
        Util.getDbManager().save(patrol("p2", "u0001", ""));
        Util.getDbManager().save(patrol("p3", "u0002", "2026-01-01 09:00:00"));
        // The routes are deleted so that the upload can be seen to fetch them again (two
        // afterwards).
        Util.getDbManager().delete(Route.class);

        upload();
        JSONArray onServer = patrolsOnServer();
        assertEquals(1, onServer.length());
        JSONObject sent = onServer.getJSONObject(0).getJSONObject("patrol");
        assertEquals("rs02", sent.getString("reserve_ids"));
        assertEquals(30.3, sent.getDouble("lat"), 1e-9);
        JSONArray details = onServer.getJSONObject(0).getJSONArray("recordDetailList");
        // Only r1 and r2 arrive; the refused r3 is absent.
        assertEquals(2, details.length());
        assertEquals("江面", details.getJSONObject(0).getJSONArray("recordimageList").getJSONObject(0).getString("desc"));
        JSONObject eventSent = details.getJSONObject(1);
        // Images are uploaded first, and the record then carries their server paths under
        // /upload/.
        assertTrue(eventSent.getJSONObject("record").getString("image").startsWith("/upload/"));
        assertTrue(eventSent.getJSONArray("recordimageList").getJSONObject(0).getString("image").startsWith("/upload/"));
        assertEquals(3, eventSent.getJSONArray("questionList").length());
        // The local photo file is deleted once it has been uploaded.
        assertFalse(new File(photo.image).exists());

        Patrol p1 = Util.getDbManager().selector(Patrol.class).where("idss", "=", "p1").findFirst();
        assertEquals(1, p1.status);
        assertEquals(sent.getString("ids"), p1.ids);
        // The two accepted records are at status 1 and hold server ids.
        assertEquals(2, Util.getDbManager().selector(Record.class).where("status", "=", 1).and("ids", "!=", null).count());
        // The record the stand-in refused (its question type is gone) stays pending.
        assertEquals(0, Util.getDbManager().selector(Record.class).where("idss", "=", "r3").findFirst().status);
        assertEquals(2, Util.getDbManager().selector(Patrol.class).where("status", "=", 0).count());
        assertEquals(2, count(Route.class));
        // The qt01 event record raises one warning, which the service stores locally.
        assertEquals(1, count(Warn.class));
    }

    @Test
    public void offlineUploadsNothing() throws Throwable {
        openTab();
        Util.getDbManager().save(record("r1", "0", "photo.jpg"));
        Util.getDbManager().save(patrol("p1", "u0001", "2026-01-01 09:00:00"));
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is read as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        PatrolIntentService service = Robolectric.buildService(PatrolIntentService.class, new Intent()).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        // The service stops itself without uploading, and no refresh is broadcast.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "action.refresh".equals(i.getAction())));
        // Both the record and the patrol stay pending.
        assertEquals(1, Util.getDbManager().selector(Record.class).where("status", "=", 0).and("ids", "=", null).count());
        assertEquals(1, Util.getDbManager().selector(Patrol.class).where("status", "=", 0).count());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Back online, the server still holds no patrol for the user.
        assertEquals(0, patrolsOnServer().length());
    }

    /** The body the stand-in wraps a list in. */
    private static String body(String list) {
        // JSONObject.quote embeds the list as a JSON string, the same shape that ask unwraps.
        return "{\"body\":{\"result\":" + JSONObject.quote(list) + "}}";
    }

    @Test
    public void serverListsAreReadWithoutLosingLocalRows() throws Throwable {
        JsonResponseParser parser = new JsonResponseParser();
        ListReserve reserves = (ListReserve) parser.parse(null, ListReserve.class,
                body("[{\"reserve\":{\"ids\":\"rs09\",\"name\":\"天鹅洲\"},\"reserveQuestionList\":[]}]"));
        assertEquals("rs09", reserves.reserves.get(0).ids);
        // A history list the parser cannot read (a photo record without its image) keeps the
        // patrol not yet uploaded.
        Util.getDbManager().save(patrol("p1", "u0001", "2026-01-01 09:00:00"));
        // The server's patrol x1 has a photo record without its image, which the parser cannot
        // read; the local, not yet uploaded p1 has to survive it.
        parser.parse(null, ListPatrol.class, body("[{\"patrol\":{\"ids\":\"x1\"},\"recordDetailList\":"
                + "[{\"record\":{\"ids\":\"y1\",\"type\":\"0\"},\"recordimageList\":[]}]}]"));
        assertEquals(1, count(Patrol.class));
    }

    @Test
    public void numberAnswerStepsStopAtItsBounds() {
        Question q = new Question();
        q.title = "数量";
        // The default is 1, the bounds are 0 and 5, and the step is 2. Minus gives 1−2=−1, held at
        // 0; three adds give 2, 4 and then 6, held at 5.
        q.content = "{\"default\":\"1\",\"min\":0,\"max\":5,\"step\":2}";
        NumberView number = new NumberView(RuntimeEnvironment.getApplication());
        number.setTitle("1.", q);
        TextView value = number.findViewById(R.id.number_txt);
        number.findViewById(R.id.number_minus_img).performClick();
        assertEquals("0", value.getText().toString());
        for (int i = 0; i < 3; i++) {
            number.findViewById(R.id.number_add_img).performClick();
        }
        assertEquals("5", value.getText().toString());
    }
}
