package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.entity.Patrol;
import com.brinerex.jiangtunguanjia.entity.Question;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.http.MyRequestParams;
import com.brinerex.jiangtunguanjia.http.PatrolIntentService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.x;

/** Issue 6: the history tab and the screens it opens. */
public class HistoryTest extends AppTestCase {

    private static String ago(long minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** A finished patrol row as PatrolFragment saves it: 90 minutes, 1500 m. */
    private static Patrol patrol(String idss, String routeIds, long startedMinutesAgo) throws Exception {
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
        p.path = "[[114.40,30.50],[114.405,30.503],[114.41,30.506]]";
        p.distance = 1500;
        p.desc = "";
        Util.getDbManager().save(p);
        return p;
    }

    /** A photo record (type "0") or an event record (type "1", 非法捕捞 with an extra image). */
    private Record record(Patrol p, String type) throws Exception {
        Record r = new Record();
        r.patrol_idss = p.idss;
        r.idss = p.idss + "-" + type;
        r.type = type;
        r.lat = 30.504;
        r.lng = 114.406;
        r.eventlat = 30.505;
        r.eventlng = 114.407;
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
            r.recordimageInfos = "[{\"desc\":\"\",\"path\":\"" + jpeg(new File(dir, r.idss + "-1.jpg")).getPath() + "\"}]";
            Question q = new Question();
            q.ids = "q04";
            q.type = "1";
            q.title = "发现的渔具";
            q.isrequired = "1";
            q.record_idss = r.idss;
            q.answer = "{\"options\":[{\"text\":\"电鱼\",\"checked\":true},{\"text\":\"地笼\",\"checked\":false}]}";
            Util.getDbManager().save(q);
            r.questionInfos = "[{\"question_ids\":\"q04\",\"answer\":" + org.json.JSONObject.quote(q.answer) + "}]";
        }
        Util.getDbManager().save(r);
        return r;
    }

    /** Uploads the local rows through the app's own PatrolIntentService. */
    private static void upload() throws Exception {
        Robolectric.buildService(PatrolIntentService.class, new Intent()).create().startCommand(0, 1);
        waitUntil(() -> {
            try {
                return Util.getDbManager().selector(Patrol.class).where("status", "=", 0).count() == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Posts a patrol straight to the stand-in, as the upload would. */
    private static void postPatrol(String routeIds, long startedMinutesAgo) throws Throwable {
        Map<String, String> maps = new HashMap<>();
        maps.put("name", "天兴洲");
        maps.put("distance", "800");
        maps.put("path", "[[114.41,30.53],[114.42,30.54]]");
        maps.put("route_ids", routeIds);
        maps.put("starttime", ago(startedMinutesAgo));
        maps.put("stoptime", ago(startedMinutesAgo - 30));
        x.http().postSync(new MyRequestParams("patrol/finish", maps), String.class);
    }

    private static HistoryFragment history(MainActivity main) {
        main.findViewById(R.id.main_history_rl).performClick();
        return main.historyFragment;
    }

    private static String rowText(HistoryFragment h, int row, int id) {
        View view = h.listview.getAdapter().getView(row + 1, null, h.listview);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 500, 0));
    }

    @Test
    public void historyListShowsLocalPatrolsThenTheServerList() throws Throwable {
        login("13800000001");
        Patrol local = patrol("p-local", null, 200);
        record(local, "0");
        record(local, "1");
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);

        MainActivity main = start(MainActivity.class);
        HistoryFragment h = history(main);
        waitUntil(() -> h.patrols.size() == 1);
        assertEquals("1.50km，1小时30分0秒，1记录，1照片", rowText(h, 0, R.id.history_items_distance_txt));
        assertTrue(rowText(h, 0, R.id.history_items_name_txt).startsWith("武汉江滩"));
        assertNull(h.patrols.get(0).ids);

        // Back online: the upload's action.refresh reloads the list from the stand-in.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        upload();
        waitUntil(() -> h.patrols.size() == 1 && h.patrols.get(0).ids != null && !Util.isNull(h.patrols.get(0).desc));
        assertEquals(2, h.patrols.get(0).records.size());
        assertEquals("1.50km，1小时30分0秒，1记录，1照片", rowText(h, 0, R.id.history_items_distance_txt));

        // A patrol only the stand-in has comes in on a pull to refresh.
        postPatrol("rt01", 10);
        pull(h.listview);
        waitUntil(() -> h.patrols.size() == 2);
        assertEquals("800m，30分0秒，0记录，0照片", rowText(h, 0, R.id.history_items_distance_txt));
        assertEquals("指定路线", rowText(h, 0, R.id.history_items_type_txt));
        assertEquals("随机路线", rowText(h, 1, R.id.history_items_type_txt));
    }

    /** The rows of the open SelectItemsDialog: names, and the index of the marked one. */
    private static String dialogRows(android.app.Dialog dialog, int[] marked) {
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
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void filtersReloadWithTheChoiceAndAreRefusedOffline() throws Throwable {
        login("13800000001");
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
        choose(dialog, 3);
        TextView time = main.findViewById(R.id.time_txt);
        assertEquals("全部", time.getText().toString());
        waitUntil(() -> h.patrols.size() == 2);

        main.findViewById(R.id.path_rl).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("全部路线 指定路线 随机路线", dialogRows(dialog, marked));
        assertEquals(0, marked[0]);
        choose(dialog, 1);
        waitUntil(() -> h.patrols.size() == 1);
        assertEquals("rt01", h.patrols.get(0).route_ids);
        assertEquals("指定路线", ((TextView) main.findViewById(R.id.path_txt)).getText().toString());

        // The time dialog reopens on the last choice; a week leaves out the 60-day-old patrol.
        main.findViewById(R.id.time_rl).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialogRows(dialog, marked);
        assertEquals(3, marked[0]);
        choose(dialog, 0);
        waitUntil(() -> h.patrols.isEmpty());

        shadowOf(connectivity()).setActiveNetworkInfo(null);
        int shown = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.path_rl).performClick();
        assertEquals("无网暂不能查询", lastToast());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void longPressDeletesThePatrolOnTheServer() throws Throwable {
        login("13800000001");
        postPatrol("", 60);
        MainActivity main = start(MainActivity.class);
        HistoryFragment h = history(main);
        waitUntil(() -> h.patrols.size() == 1);

        h.listview.getOnItemLongClickListener().onItemLongClick(h.listview, null, 1, 0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除吗", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> h.patrols.isEmpty());
        assertEquals("删除成功", lastToast());
        String list = x.http().postSync(new MyRequestParams("patrol", new HashMap<String, String>()), String.class);
        assertEquals("[]", new org.json.JSONObject(list).getJSONObject("body").getString("result"));
    }
}
