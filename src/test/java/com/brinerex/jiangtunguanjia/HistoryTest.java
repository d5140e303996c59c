/*
 * Exercises MainActivity's history tab and the patrol, record, photo and gallery screens it opens.
 * Local rows are saved through the app's DbManager by the patrol and record helpers. Server rows
 * come either from postPatrol, which posts directly, or from upload, which runs
 * PatrolIntentService; the tests then poll the fragment's patrols list until it settles. Offline
 * branches are reached by setting the active network to null through the ConnectivityManager
 * shadow and restoring the saved NetworkInfo afterwards. Row helpers add one to a patrols index to
 * get the list's adapter position.
 */
package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.HackyViewPager;
import com.brinerex.jiangtunguanjia.baseview.ImageDetailFragment;
import com.brinerex.jiangtunguanjia.baseview.MyGallery;
import com.brinerex.jiangtunguanjia.entity.Patrol;
import com.brinerex.jiangtunguanjia.entity.Question;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.http.MyRequestParams;
import com.brinerex.jiangtunguanjia.http.PatrolIntentService;
import com.brinerex.jiangtunguanjia.map.FlagOverlay;
import com.brinerex.jiangtunguanjia.map.RouteOverlay;
import com.brinerex.jiangtunguanjia.patrol.PatrolInfoActivity;
import com.brinerex.jiangtunguanjia.patrol.PatrolPicInfoActivity;
import com.brinerex.jiangtunguanjia.patrol.PatrolRecordInfoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.osmdroid.views.MapView;
import org.xutils.x;

/** The history tab and the screens it opens. */
public class HistoryTest extends AppTestCase {

    /** The app's data folder can outlive a test here, and these tests count its rows. */
    private static String ago(long minutes) {
        // Formats "now minus minutes" as local time; e.g. ago(200) and ago(110) are 90 minutes
        // apart, which gives patrol rows their 1小时30分0秒 duration.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** A finished patrol row as PatrolFragment saves it: 90 minutes, 1500 m. */
    private static Patrol patrol(String idss, String routeIds, long startedMinutesAgo) throws Exception {
        // The stop time is 90 minutes after the start: startedMinutesAgo 200 gives a start 200
        // minutes ago and a stop 110 minutes ago. uid comes from config, so the row belongs to
        // whoever login() signed in.
        Patrol p = new Patrol();
        p.uid = Util.getConfigtValueByKey(Constans.UID);
        p.idss = idss;
        p.route_ids = routeIds;
        p.name = "武汉江滩";
        p.address = "武汉江滩";
        p.lat = 30.50375;
        p.lng = 114.40877;
        p.starttime = ago(startedMinutesAgo);
        p.stoptime = ago(startedMinutesAgo - 90);
        // Each pair is [lng, lat], as the 114.x values first show.
        p.path = "[[114.40,30.50],[114.405,30.503],[114.41,30.506]]";
        p.distance = 1500;
        p.desc = "";
        Util.getDbManager().save(p);
        return p;
    }

    /** A photo record (type "0") or an event record (type "1", 非法捕捞 with an extra image). */
    private Record record(Patrol p, String type) throws Exception {
        // idss is the patrol's idss plus the type, e.g. "p-local-1", so a patrol gets at most one
        // record of each type from this helper. Image paths point into the app's files directory.
        Record r = new Record();
        r.patrol_idss = p.idss;
        r.idss = p.idss + "-" + type;
        r.type = type;
        r.lat = 30.504;
        r.lng = 114.406;
        r.eventlat = 30.505;
        r.eventlng = 114.403;
        r.eventangle = 45;
        r.eventtime = ago(100);
        r.address = "武汉江滩";
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        r.image = jpeg(new File(dir, r.idss + ".jpg")).getPath();
        if (type.equals("0")) {
            r.desc = "江面照片";
        } else {
            r.desc = "非法捕捞";
            r.questiontype_ids = "qt02";
            // One extra image whose "path" key the record screen later passes to the gallery for
            // an unsent record.
            r.recordimageInfos = "[{\"desc\":\"\",\"path\":\"" + jpeg(new File(dir, r.idss + "-1.jpg")).getPath() + "\"}]";
            Question q = new Question();
            q.ids = "q04";
            q.type = "1";
            q.title = "发现的渔具";
            q.isrequired = "1";
            q.record_idss = r.idss;
            // Only the first option is checked, which is why the record screen shows the answer as
            // 电鱼.
            q.answer = "{\"options\":[{\"text\":\"电鱼\",\"checked\":true},{\"text\":\"地笼\",\"checked\":false}]}";
            Util.getDbManager().save(q);
            // quote embeds the answer JSON as an escaped string, so in questionInfos each answer
            // is a string value rather than a nested object.
            r.questionInfos = "[{\"question_ids\":\"q04\",\"answer\":" + org.json.JSONObject.quote(q.answer) + "}]";
        }
        Util.getDbManager().save(r);
        return r;
    }

    /** Uploads the local rows through the app's own PatrolIntentService, to its closing refresh. */
    private static void upload() {
        // Runs one start command with startId 1. The wait checks the list of all broadcasts sent,
        // so an action.refresh sent before polling began still counts.
        Robolectric.buildService(PatrolIntentService.class, new Intent()).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "action.refresh".equals(i.getAction())));
    }

    /** Posts a patrol straight to the stand-in, as the upload would. */
    private static void postPatrol(String routeIds, long startedMinutesAgo) throws Throwable {
        // A 30-minute, 800 m patrol; a history row formats it as "800m，30分0秒".
        Map<String, String> maps = new HashMap<>();
        maps.put("name", "天兴洲");
        maps.put("distance", "800");
        maps.put("path", "[[114.41,30.53],[114.42,30.54]]");
        maps.put("route_ids", routeIds);
        maps.put("starttime", ago(startedMinutesAgo));
        maps.put("stoptime", ago(startedMinutesAgo - 30));
        // Synchronous, so the server has the row before the caller starts any screen.
        x.http().postSync(new MyRequestParams("patrol/finish", maps), String.class);
    }

    private static HistoryFragment history(MainActivity main) {
        // Clicking the tab is what sets main.historyFragment.
        main.findViewById(R.id.main_history_rl).performClick();
        return main.historyFragment;
    }

    private static String rowText(HistoryFragment h, int row, int id) {
        // row + 1 turns a patrols index into an adapter position; a null convertView makes the
        // adapter build a fresh row.
        View view = h.listview.getAdapter().getView(row + 1, null, h.listview);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void pull(View list) {
        // All four events share downTime t, so they form one gesture: a 490 px drag downward from
        // y=10 to y=500, which the list takes as pull to refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 500, 0));
    }

    @Test
    public void historyListShowsLocalPatrolsThenTheServerList() throws Throwable {
        login("13800000001");
        // Kept so the network can be restored later; setting null makes the app see no connection.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        MainActivity main = start(MainActivity.class);
        HistoryFragment h = history(main);
        // Offline with no finished patrol yet, the loading ends all the same.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        // No route ids, 200 minutes old; shown as 随机路线 later.
        Patrol local = patrol("p-local", null, 200);
        record(local, "0");
        record(local, "1");
        pull(h.listview);
        waitUntil(() -> h.patrols.size() == 1);
        // 1500 m gives "1.50km", the 90-minute span gives 1小时30分0秒, and the one event record plus
        // the one photo record give 1记录，1照片.
        assertEquals("1.50km，1小时30分0秒，1记录，1照片", rowText(h, 0, R.id.history_items_distance_txt));
        assertTrue(rowText(h, 0, R.id.history_items_name_txt).startsWith("武汉江滩"));
        // A null ids marks a row read from the local database, not from the server.
        assertNull(h.patrols.get(0).ids);

        // Back online: the upload's action.refresh reloads the list from the stand-in.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        upload();
        // The uploaded row replaces the local one: it has server ids and a summary desc, and it
        // carries both records.
        waitUntil(() -> h.patrols.size() == 1 && h.patrols.get(0).ids != null && !Util.isNull(h.patrols.get(0).desc));
        assertEquals(2, h.patrols.get(0).records.size());
        assertEquals("1.50km，1小时30分0秒，1记录，1照片", rowText(h, 0, R.id.history_items_distance_txt));

        // A patrol only the stand-in has comes in on a pull to refresh.
        postPatrol("rt01", 10);
        pull(h.listview);
        waitUntil(() -> h.patrols.size() == 2);
        assertEquals("800m，30分0秒，0记录，0照片", rowText(h, 0, R.id.history_items_distance_txt));
        // route rt01 shows as 指定路线; the uploaded patrol, saved with null route ids, shows as 随机路线.
        assertEquals("指定路线", rowText(h, 0, R.id.history_items_type_txt));
        assertEquals("随机路线", rowText(h, 1, R.id.history_items_type_txt));

        // A tab left while its rows load: the loader ends quietly.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        new HistoryFragment().onRefresh();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(t)) {
                t.join(5000);
            }
        }
        // The handler is restored only after the joins, so errors from those threads are still
        // caught.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /** The rows of the open SelectItemsDialog: names, and the index of the marked one. */
    private static String dialogRows(android.app.Dialog dialog, int[] marked) {
        // marked[0] is an out value set to the last row drawn with the list_button_xz_nor image.
        // If no row has it, the old value stays.
        ListView list = dialog.findViewById(R.id.select_withfat_range_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.append(((TextView) row.findViewById(R.id.select_items_adapter_name_txt)).getText()).append(' ');
            ImageView check = row.findViewById(R.id.select_items_adapter_check_img);
            if (shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.list_button_xz_nor) {
                marked[0] = i;
            }
        }
        return names.toString().trim();
    }

    private static void choose(android.app.Dialog dialog, int index) {
        ListView list = dialog.findViewById(R.id.select_withfat_range_list);
        // Selects the row, then confirms; the dialog must close on OK.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void filtersReloadWithTheChoiceAndAreRefusedOffline() throws Throwable {
        login("13800000001");
        // Patrols from 3 days and 60 days ago. The default time filter, marked at index 1 (一个月内),
        // lists only the first.
        postPatrol("", 3 * 1440);
        postPatrol("rt01", 60 * 1440);
        MainActivity main = start(MainActivity.class);
        HistoryFragment h = history(main);
        waitUntil(() -> h.patrols.size() == 1);

        main.findViewById(R.id.time_rl).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        int[] marked = {-1};
        assertEquals("一周内 一个月内 三个月内 全部", dialogRows(dialog, marked));
        assertEquals(1, marked[0]);
        // Index 3 (全部) drops the time limit, so both patrols load.
        choose(dialog, 3);
        TextView time = main.findViewById(R.id.time_txt);
        assertEquals("全部", time.getText().toString());
        waitUntil(() -> h.patrols.size() == 2);

        main.findViewById(R.id.path_rl).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("全部路线 指定路线 随机路线", dialogRows(dialog, marked));
        assertEquals(0, marked[0]);
        // Index 1 (指定路线) keeps only the rt01 patrol.
        choose(dialog, 1);
        waitUntil(() -> h.patrols.size() == 1);
        assertEquals("rt01", h.patrols.get(0).route_ids);
        assertEquals("指定路线", ((TextView) main.findViewById(R.id.path_txt)).getText().toString());

        // The time dialog reopens on the last choice; a week leaves out the 60-day-old patrol.
        main.findViewById(R.id.time_rl).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Called only to read the mark: the dialog reopens on 全部.
        dialogRows(dialog, marked);
        assertEquals(3, marked[0]);
        // A week with 指定路线 still set: the only rt01 patrol is 60 days old, so the list empties.
        choose(dialog, 0);
        waitUntil(() -> h.patrols.isEmpty());

        // Offline, the path filter shows a toast and opens no dialog, so the count of shown
        // dialogs stays the same.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        int shown = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.path_rl).performClick();
        assertEquals("无网暂不能查询", lastToast());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Long-presses a history row and answers the question with that button. */
    private static void longPress(HistoryFragment h, int row, int button) {
        // The listener is called directly with a null view at adapter position row + 1.
        h.listview.getOnItemLongClickListener().onItemLongClick(h.listview, null, row + 1, 0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除吗", ((TextView) dialog.findViewById(R.id.tv_dialog_tip)).getText().toString());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void longPressDeletesThePatrolOnTheServer() throws Throwable {
        login("13800000001");
        // 60 and 30 minutes old; the newer rt01 patrol is row 0.
        postPatrol("", 60);
        postPatrol("rt01", 30);
        MainActivity main = start(MainActivity.class);
        HistoryFragment h = history(main);
        waitUntil(() -> h.patrols.size() == 2);

        longPress(h, 0, R.id.btn_cancel);
        assertEquals(2, h.patrols.size());
        // A patrol the stand-in no longer has is refused and stays listed.
        Map<String, String> gone = new HashMap<>();
        gone.put("patrol_ids", h.patrols.get(0).ids);
        x.http().postSync(new MyRequestParams("patrol/delete", gone), String.class);
        longPress(h, 0, R.id.btn_ok);
        waitUntil(() -> "巡护不存在".equals(lastToast()));
        assertEquals(2, h.patrols.size());

        // Row 1 is the older patrol, which still exists on the server, so its delete succeeds.
        longPress(h, 1, R.id.btn_ok);
        waitUntil(() -> h.patrols.size() == 1);
        assertEquals("删除成功", lastToast());
        // Listing patrols with no filters returns an empty result: both are gone from the server.
        String list = x.http().postSync(new MyRequestParams("patrol", new HashMap<String, String>()), String.class);
        assertEquals("[]", new org.json.JSONObject(list).getJSONObject("body").getString("result"));
    }

    /** Clicks a history row and starts the patrol details it opens. */
    private static PatrolInfoActivity openPatrol(MainActivity main, int row) {
        // The started intent is only recorded, so the test starts PatrolInfoActivity itself with
        // it.
        main.historyFragment.listview.performItemClick(null, row + 1, 0);
        Intent intent = nextStarted(main);
        assertEquals(PatrolInfoActivity.class.getName(), intent.getComponent().getClassName());
        return start(PatrolInfoActivity.class, intent);
    }

    /** Uploads a finished patrol with a photo and an event record; the history tab lists it last. */
    private MainActivity historyWithUploadedPatrol(int rows) throws Exception {
        Patrol local = patrol("p-info", "rt01", 200);
        record(local, "0");
        record(local, "1");
        upload();
        MainActivity main = start(MainActivity.class);
        HistoryFragment h = history(main);
        // The stand-in's list, not the local rows shown first, has the summaries.
        waitUntil(() -> h.patrols.size() == rows && !Util.isNull(h.patrols.get(rows - 1).desc));
        return main;
    }

    /** Clicks the record of that type in the patrol details' list; returns the screen it starts. */
    private static Intent openRecord(PatrolInfoActivity info, String type) {
        // Loops until a record of that type turns up; the caller must have saved one.
        ListView list = info.findViewById(R.id.listview);
        for (int i = 0; ; i++) {
            if (((Record) list.getAdapter().getItem(i)).type.equals(type)) {
                list.performItemClick(null, i, i);
                return nextStarted(info);
            }
        }
    }

    @Test
    public void patrolDetailsShowTrackRecordsAndOpenThem() throws Throwable {
        login("13800000001");
        // A record-less patrol, 10 minutes old, becomes row 0; the uploaded patrol becomes row 1.
        postPatrol("", 10);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Adds an orientation sensor so the details screen has a compass to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        MainActivity main = historyWithUploadedPatrol(2);

        PatrolInfoActivity info = openPatrol(main, 1);
        // The 90-minute span and 1500 m show as "01:30:00" and "1.50km".
        assertEquals("01:30:00", ((TextView) info.findViewById(R.id.patrol_time_txt)).getText().toString());
        assertEquals("1.50km", ((TextView) info.findViewById(R.id.patrol_distance_txt)).getText().toString());
        MapView map = info.findViewById(R.id.mapview);
        assertTrue(map.getOverlays().get(0) instanceof RouteOverlay);
        assertTrue(map.getOverlays().get(1) instanceof FlagOverlay);
        // One gallery item for each of the two records.
        assertEquals(2, ((MyGallery) info.findViewById(R.id.my_gallery)).getAdapter().getCount());
        assertEquals(View.GONE, info.findViewById(R.id.patro_info_no_rl).getVisibility());

        // Map controls: zoom in and out, satellite/standard layer, back to the user's position.
        int zoom = map.getZoomLevel();
        // One zoom in and two zoom outs: net zoom - 1.
        info.findViewById(R.id.patrol_add_img).performClick();
        assertEquals(zoom + 1, map.getZoomLevel());
        info.findViewById(R.id.patrol_minus_img).performClick();
        info.findViewById(R.id.patrol_minus_img).performClick();
        assertEquals(zoom - 1, map.getZoomLevel());
        // A single click must leave the GoogleStandard tile source active.
        info.findViewById(R.id.patrol_map_mode_img).performClick();
        assertEquals("GoogleStandard", map.getTileProvider().getTileSource().name());
        info.findViewById(R.id.patrol_locate_img).performClick();
        assertEquals(Util.getConstansLat(), map.getMapCenter().getLatitude(), 1e-4);
        // The compass turns the heading flag.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[]{90, 0, 0}).build());
        assertEquals(90f, (float) field(map.getOverlays().get(1), "mDirection"), 0f);

        // Drawing the map places each record's mark.
        ListView list = info.findViewById(R.id.listview);
        // Drawing into a bitmap the size of the map makes the overlays work out screen x/y for
        // each record; both must come out positive.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(((Record) list.getAdapter().getItem(0)).x > 0 && ((Record) list.getAdapter().getItem(1)).y > 0);

        // The 记录 tab lists the records; an event record opens its details, a photo its own screen.
        info.getTitleView().findViewById(R.id.top_right_txt).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getChildCount());
        // Type "1" (event) opens PatrolRecordInfoActivity; any other type opens
        // PatrolPicInfoActivity.
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            String type = ((Record) list.getAdapter().getItem(i)).type;
            assertEquals(type.equals("1") ? PatrolRecordInfoActivity.class.getName() : PatrolPicInfoActivity.class.getName(),
                    nextStarted(info).getComponent().getClassName());
        }

        // A patrol without records shows the empty view.
        PatrolInfoActivity empty = openPatrol(main, 0);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.patro_info_no_rl).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.listview).getVisibility());
    }

    private static String title(BaseActivity screen) {
        return ((TextView) screen.getTitleView().findViewById(R.id.middle_txt)).getText().toString();
    }

    /** The numbered answers shown on the record screen. */
    private static String answers(PatrolRecordInfoActivity screen) {
        // Builds "title=text;" for each answer row, in layout order.
        LinearLayout data = screen.findViewById(R.id.data_ll);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < data.getChildCount(); i++) {
            out.append(((TextView) data.getChildAt(i).findViewById(R.id.title_txt)).getText()).append('=')
                    .append(((TextView) data.getChildAt(i).findViewById(R.id.text_txt)).getText()).append(';');
        }
        return out.toString();
    }

    @Test
    public void recordDetailsRefreshFromTheServerOpenTheGalleryAndDelete() throws Throwable {
        login("13800000001");
        // No postPatrol here, so the uploaded patrol is the only row.
        PatrolInfoActivity info = openPatrol(historyWithUploadedPatrol(1), 0);
        Intent intent = openRecord(info, "1");
        assertEquals(PatrolRecordInfoActivity.class.getName(), intent.getComponent().getClassName());
        PatrolRecordInfoActivity screen = start(PatrolRecordInfoActivity.class, intent);
        GridView grid = screen.findViewById(R.id.gridview);
        // The grid shows only once the record has loaded from the server.
        waitUntil(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals("非法捕捞", title(screen));
        assertEquals("3.发现的渔具=电鱼;", answers(screen));
        assertEquals("武汉江滩", ((TextView) screen.findViewById(R.id.patrol_record_address_txt)).getText().toString());
        // Shows the event point to two decimals: eventlng 114.403 becomes 114.40 and eventlat
        // 30.505 becomes 30.51.
        assertEquals("114.40°E，30.51°N", ((TextView) screen.findViewById(R.id.patrol_record_lat_lng_txt)).getText().toString());
        // The delete icon is hidden for an uploaded record.
        assertEquals(View.GONE, screen.getTitleView().findViewById(R.id.right_img).getVisibility());
        MapView map = screen.findViewById(R.id.one_map_view).findViewById(R.id.mapview);
        assertEquals(30.504, map.getMapCenter().getLatitude(), 1e-3);
        assertEquals(1, grid.getAdapter().getCount());

        // An image opens the gallery: one page, one dot.
        grid.performItemClick(null, 0, 0);
        Intent pictures = nextStarted(screen);
        // Image paths now come from the server and start with "/upload/" instead of the local
        // files directory.
        assertTrue(pictures.getStringExtra("images").startsWith("/upload/"));
        GalleryActivity gallery = start(GalleryActivity.class, pictures);
        HackyViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, ((LinearLayout) gallery.findViewById(R.id.layout_viewpager_indicator)).getChildCount());
        assertTrue(gallery.getSupportFragmentManager().getFragments().get(0) instanceof ImageDetailFragment);

        // From a warning notification only the record's ids comes; offline, a tap on the empty
        // picture opens nothing.
        Record record = (Record) intent.getSerializableExtra("record");
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        PatrolRecordInfoActivity offline = start(PatrolRecordInfoActivity.class, new Intent().putExtra("ids", record.ids));
        // Drains intents started on create, such as the permission request, so the next check sees
        // only what the tap starts.
        while (nextStarted(offline) != null) {
            // its permission request
        }
        // Offline, nothing loaded, so tapping the picture starts nothing.
        offline.findViewById(R.id.patrol_record_img).performClick();
        assertNull(nextStarted(offline));
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        PatrolRecordInfoActivity byIds = start(PatrolRecordInfoActivity.class, new Intent().putExtra("ids", record.ids));
        waitUntil(() -> title(byIds).equals("非法捕捞"));
        assertEquals("3.发现的渔具=电鱼;", answers(byIds));
        assertEquals(1, ((GridView) byIds.findViewById(R.id.gridview)).getAdapter().getCount());

        // A record not yet uploaded can be deleted; the caller gets the deletion.
        Patrol current = patrol("p-current", null, 120);
        Record local = record(current, "1");
        // A record built locally and passed in whole, with index 0 for the result.
        PatrolRecordInfoActivity unsent = start(PatrolRecordInfoActivity.class, new Intent().putExtra("record", local).putExtra("index", 0));
        // Its photos are kept under "path"; a tap opens the gallery with that photo.
        ((GridView) unsent.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Intent localPictures = nextStarted(unsent);
        assertEquals(GalleryActivity.class.getName(), localPictures.getComponent().getClassName());
        // The gallery gets the local "path" of the first extra image.
        assertEquals(new JSONArray(local.recordimageInfos).getJSONObject(0).getString("path"), localPictures.getStringExtra("images"));
        View delete = unsent.getTitleView().findViewById(R.id.right_img);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_ok).performClick();
        assertTrue(unsent.isFinishing());
        // The result echoes the caller's index and the record, so the caller can tell which entry
        // was deleted.
        assertEquals(Activity.RESULT_OK, shadowOf(unsent).getResultCode());
        Intent result = shadowOf(unsent).getResultIntent();
        assertTrue(result.getBooleanExtra("delete", false));
        assertEquals(0, result.getIntExtra("index", -1));
        assertEquals(local.idss, ((Record) result.getSerializableExtra("record")).idss);
    }

    @Test
    public void photoDetailsShowTheDescriptionAndDelete() throws Throwable {
        login("13800000001");
        PatrolInfoActivity info = openPatrol(historyWithUploadedPatrol(1), 0);
        Intent intent = openRecord(info, "0");
        assertEquals(PatrolPicInfoActivity.class.getName(), intent.getComponent().getClassName());
        PatrolPicInfoActivity screen = start(PatrolPicInfoActivity.class, intent);
        assertEquals("江面照片", ((TextView) screen.findViewById(R.id.add_pic_info_txt)).getText().toString());
        Record record = (Record) intent.getSerializableExtra("record");
        // The event time is shown exactly as stored.
        assertEquals(record.eventtime, ((TextView) screen.findViewById(R.id.patrol_record_time_txt)).getText().toString());
        assertEquals(View.GONE, screen.getTitleView().findViewById(R.id.right_img).getVisibility());
        // A record without a picture still shows its text.
        record.image = null;
        PatrolPicInfoActivity noPicture = start(PatrolPicInfoActivity.class, new Intent().putExtra("record", record));
        assertEquals("江面照片", ((TextView) noPicture.findViewById(R.id.add_pic_info_txt)).getText().toString());

        Patrol current = patrol("p-current", null, 120);
        Record local = record(current, "0");
        // Index 1 this time, checked in the result below.
        PatrolPicInfoActivity unsent = start(PatrolPicInfoActivity.class, new Intent().putExtra("record", local).putExtra("index", 1));
        assertEquals("江面照片", ((TextView) unsent.findViewById(R.id.add_pic_info_txt)).getText().toString());
        View delete = unsent.getTitleView().findViewById(R.id.right_img);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除吗?", ((TextView) ask.findViewById(R.id.tv_dialog_tip)).getText().toString());
        ask.findViewById(R.id.btn_ok).performClick();
        assertTrue(unsent.isFinishing());
        Intent result = shadowOf(unsent).getResultIntent();
        assertTrue(result.getBooleanExtra("delete", false));
        assertEquals(1, result.getIntExtra("index", -1));
    }
}
