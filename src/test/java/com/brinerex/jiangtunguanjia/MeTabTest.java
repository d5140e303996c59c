/*
 * Tests the 我的 tab of MainActivity and the screens it opens: the profile, avatar capture and
 * upload, the list of nearby warnings and a warning's detail map. meTab logs in, builds
 * MainActivity through the controller kept in main so that tests can pause and resume it, and
 * drains the intents started during setup so that open() sees only the screen the next click
 * starts. Warnings come from Record rows that postWarnings saves and hands to PatrolIntentService,
 * whose upload fills the Warn table from the server's answer. setOnline switches the shadow
 * ConnectivityManager, which steers screens between their network path and their local-table path.
 */
package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.JiangTunGuanJiaApplication;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.xview.XListView;
import com.brinerex.jiangtunguanjia.entity.Record;
import com.brinerex.jiangtunguanjia.entity.Warn;
import com.brinerex.jiangtunguanjia.http.PatrolIntentService;
import com.brinerex.jiangtunguanjia.map.FlagOverlay;
import com.brinerex.jiangtunguanjia.me.UserInfoActivity;
import com.brinerex.jiangtunguanjia.patrol.NearWarnActivity;
import com.brinerex.jiangtunguanjia.patrol.WarnInfoActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

/** The main screen's third tab, 我的: the profile, the avatar, nearby warnings and their details. */
public class MeTabTest extends AppTestCase {
    /**
     * Pausing and resuming the main screen through this controller makes the tab reload values it
     * shows, such as the name and the avatar.
     */
    private ActivityController<MainActivity> main;

    /** Logs in, opens the main screen and its 我的 tab. */
    private MainActivity meTab() {
        login("13800000001");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_me_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (nextStarted(main.get()) != null) ;
        return main.get();
    }

    /** Clicks an entry of the tab and returns the screen it starts. */
    private Intent open(int entry) {
        // The result is null when the click starts nothing.
        main.get().findViewById(entry).performClick();
        return nextStarted(main.get());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void setOnline(boolean online) {
        // Online sets a connected Wi-Fi NetworkInfo. Offline sets the active network to null,
        // which the app's network checks read as no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    @Test
    public void meTabShowsTheUserOpensItsEntriesAndFollowsTheWarningDot() {
        MainActivity m = meTab();
        assertEquals("张巡护", text(m, R.id.me_name_txt));
        assertEquals(UserInfoActivity.class.getName(), open(R.id.me_userinfo_rl).getComponent().getClassName());
        Intent help = open(R.id.me_help_rl);
        assertEquals(Gauied.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getBooleanExtra("help", false));

        // A warning pushed while the app runs shows both red dots; opening the warnings hides them.
        m.sendBroadcast(new Intent("action.warn").putExtra("visiable", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, m.findViewById(R.id.me_warn_red_view).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.main_me_red_view).getVisibility());
        assertEquals(NearWarnActivity.class.getName(), open(R.id.me_warn_rl).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // Opening NearWarnActivity hides both dots, but only after the posted work has run.
        assertEquals(View.GONE, m.findViewById(R.id.me_warn_red_view).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.main_me_red_view).getVisibility());

        // A name saved in the profile shows when the tab comes back.
        UserInfoActivity info = start(UserInfoActivity.class, open(R.id.me_userinfo_rl));
        ((EditText) info.findViewById(R.id.userinfo_name_edt)).setText("李巡护");
        info.findViewById(R.id.userinfo_save_txt).performClick();
        waitUntil(info::isFinishing);
        // Pausing and resuming runs the tab's resume path, which reads the saved name again;
        // without it the old name would stay on screen.
        main.pause().resume();
        assertEquals("李巡护", text(m, R.id.me_name_txt));
    }

    @Test
    public void profileShowsRefusesAndSavesTheUser() {
        meTab();
        // After a third-party login there is no mobile to mask.
        Util.setConfigValues(Constans.UMOBILE, "");
        // An empty stored mobile shows as an empty field, not as a masked number.
        assertEquals("", text(start(UserInfoActivity.class, open(R.id.me_userinfo_rl)), R.id.userinfo_tel_edt));
        Util.setConfigValues(Constans.UMOBILE, "13800000001");
        UserInfoActivity info = start(UserInfoActivity.class, open(R.id.me_userinfo_rl));
        EditText name = info.findViewById(R.id.userinfo_name_edt);
        assertEquals("张巡护", name.getText().toString());
        // Masking keeps the first three and the last four digits, so 13800000001 shows as
        // 138****0001.
        assertEquals("138****0001", text(info, R.id.userinfo_tel_edt));
        assertTrue(((RadioButton) info.findViewById(R.id.male_rb)).isChecked());

        info.findViewById(R.id.userinfo_tel_ll).performClick();
        assertEquals("修改手机号请联系客服", lastToast());
        name.setText("");
        info.findViewById(R.id.userinfo_save_txt).performClick();
        assertEquals("请输入用户名称", lastToast());
        // A name made only of spaces gets its own message, different from the one for an empty
        // name.
        name.setText("   ");
        info.findViewById(R.id.userinfo_save_txt).performClick();
        assertEquals("请输入有效的名称，不能为空格", lastToast());
        name.setText("李巡护");
        ((RadioButton) info.findViewById(R.id.female_rb)).setChecked(true);
        // Offline, the save is refused before any request is sent, so the screen stays open.
        setOnline(false);
        info.findViewById(R.id.userinfo_save_txt).performClick();
        assertEquals("无网络", lastToast());
        assertFalse(info.isFinishing());

        setOnline(true);
        info.findViewById(R.id.userinfo_save_txt).performClick();
        waitUntil(info::isFinishing);
        assertEquals("修改个人资料成功", lastToast());
        assertEquals("李巡护", Util.getConfigtValueByKey(Constans.UNAME));
        assertEquals("female", Util.getConfigtValueByKey(Constans.USEX));
        assertEquals("13800000001", Util.getConfigtValueByKey(Constans.UMOBILE));
        // The stand-in keeps it: the next login brings it back.
        Util.setConfigValues(Constans.UNAME, "");
        // Clearing the local name and logging in again shows that the new name and sex came from
        // the server rather than from the local config.
        login("13800000001");
        assertEquals("李巡护", Util.getConfigtValueByKey(Constans.UNAME));
        assertEquals("female", Util.getConfigtValueByKey(Constans.USEX));
    }

    /** Picks 拍照 (0) or 从相册选择 (1) in the avatar dialog and returns the screen it starts. */
    private static Intent chooseAvatar(UserInfoActivity info, int item) {
        info.findViewById(R.id.userinfo_avatar_ll).performClick();
        // Item 0 is the camera and item 1 is the album. The dialog clicked is the most recently
        // shown one.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        return nextStarted(info);
    }

    /** Saves the profile and returns the size of the avatar the stand-in then serves. */
    private String saveAndFetchAvatar(UserInfoActivity info) throws Exception {
        info.findViewById(R.id.userinfo_save_txt).performClick();
        waitUntil(info::isFinishing);
        assertEquals("修改个人资料成功", lastToast());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // UAVATAR holds a server path, so prefixing it with the local server's address and port
        // fetches the image that was uploaded.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + Util.getConfigtValueByKey(Constans.UAVATAR)).openStream()) {
            BitmapFactory.decodeStream(in, null, o);
        }
        // decodeStream fills outWidth and outHeight in o, which give strings such as 200x200.
        return o.outWidth + "x" + o.outHeight;
    }

    @Test
    public void avatarFromCameraWithCropAndFromAlbumWithoutCropIsUploadedOnSave() throws Exception {
        // Gives the content resolver an output stream for INSERTED, so that writes to that URI
        // succeed under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(INSERTED, new ByteArrayOutputStream());
        MainActivity m = meTab();

        // 拍照: the camera writes its photo, the crop answers with a 200x200 bitmap, which is saved.
        UserInfoActivity info = start(UserInfoActivity.class, open(R.id.me_userinfo_rl));
        // Camera and storage both refused: the app offers the settings and takes no photo.
        info.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1, -1});
        // Both permissions were denied (-1 each) for request code 10, so no camera is started and
        // a dialog offering the settings is shown instead.
        assertNull(nextStarted(info));
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("去设置", ((TextView) settings.findViewById(R.id.btn_ok)).getText().toString());
        settings.findViewById(R.id.btn_cancel).performClick();
        Intent camera = chooseAvatar(info, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // jpeg writes an image at the path the app passed in EXTRA_OUTPUT, which plays the
        // camera's part before the result is delivered.
        File photo = jpeg(new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextStarted(info);
        // After the photo the app starts a crop, and the crop's answer carries its bitmap in the
        // data extra.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The app deletes the raw camera file once it has taken the cropped bitmap, so the file
        // disappearing shows the crop result has been handled.
        waitUntil(() -> !photo.exists());
        assertEquals("200x200", saveAndFetchAvatar(info));
        String cameraAvatar = Util.getConfigtValueByKey(Constans.UAVATAR);

        // 从相册选择: the picked photo is copied; with no crop activity it is only compressed.
        info = start(UserInfoActivity.class, open(R.id.me_userinfo_rl));
        Intent album = chooseAvatar(info, 1);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData());
        File picked = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"));
        // checkActivities(true) makes starting an intent that no activity resolves fail, so the
        // crop finds no handler and the picked image is only compressed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // While the picked image is copied and compressed, a progress dialog is showing; the wait
        // ends when it closes.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // No crop ran, so the upload keeps the picked image's own 40x30 size.
        assertEquals("40x30", saveAndFetchAvatar(info));
        // Each save uploads to a new server path, so the stored avatar path changes.
        assertFalse(cameraAvatar.equals(Util.getConfigtValueByKey(Constans.UAVATAR)));

        // The tab shows the uploaded avatar when it comes back.
        ImageView avatar = m.findViewById(R.id.me_avatar_img);
        // The tab reloads the avatar when it resumes, and the image loads asynchronously, which is
        // why the check below waits.
        main.pause().resume();
        // (the 40x30 upload, cut to a 30x30 circle)
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 30);
    }

    /**
     * Saves n 发现江豚 records (qt01 raises warnings) as the question screen leaves them, 1.11 km north
     * of the main screen's position, and lets the app's upload service post them; the service then
     * keeps the user's warnings in the Warn table.
     */
    private static void postWarnings(int n) {
        for (int i = 0; i < n; i++) {
            Record r = new Record();
            r.type = "1";
            r.image = "";
            r.questiontype_ids = "qt01";
            r.address = "武汉江滩";
            // Minute i in eventtime and answer i+1 to q01 keep the n records distinct from one
            // another.
            r.eventtime = String.format("2024-05-01 10:%02d:00", i);
            r.lat = 30.50375;
            r.lng = 114.39877;
            // Only the event point is 0.01° of latitude north of the main screen's position
            // (30.50375, 114.40877): 0.01 × about 111 km per degree gives the 1.11km the list
            // shows. The reporter's own longitude differs from it.
            r.eventlat = 30.51375;
            r.eventlng = 114.40877;
            r.questionInfos = "[{\"question_ids\":\"q01\",\"answer\":\"" + (i + 1) + "\"},"
                    + "{\"question_ids\":\"q02\",\"answer\":\"觅食\"},{\"question_ids\":\"q03\",\"answer\":\"\"}]";
            try {
                Util.getDbManager().save(r);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // startCommand(0, 1) runs onStartCommand with start id 1. The service works
        // asynchronously, so the loop polls until the Warn table holds exactly n rows, and treats
        // a failing count as not ready yet.
        Robolectric.buildService(PatrolIntentService.class).create().startCommand(0, 1);
        waitUntil(() -> {
            try {
                return Util.getDbManager().selector(Warn.class).count() == n;
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static int rows(XListView list) {
        // The count of an XListView includes its header and footer views, so subtracting both
        // leaves only the data rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(XListView list, int position) {
        // Builds a fresh view for a position. Position 1 is the first data row, because the header
        // takes position 0.
        return list.getAdapter().getView(position, null, list);
    }

    private static void pullDown(XListView list) {
        // A press at y=10, a move to y=400 and a release form a pull long enough to start a
        // refresh, which reloads the first page.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void nearWarningsComeInPagesOnlineAndFromTheLocalTableOffline() throws Exception {
        meTab();
        postWarnings(11);

        setOnline(false);
        NearWarnActivity offline = start(NearWarnActivity.class, open(R.id.me_warn_rl));
        XListView local = offline.findViewById(R.id.listview);
        // Offline, the list reads the local Warn table in pages of 10, so 11 rows show as 10 and
        // the footer click adds the remaining one.
        assertEquals(10, rows(local));
        local.findViewById(R.id.xlistview_footer_txt).performClick();
        assertEquals(11, rows(local));
        setOnline(true);

        NearWarnActivity near = start(NearWarnActivity.class, open(R.id.me_warn_rl));
        XListView list = near.findViewById(R.id.listview);
        // Online, the same paging comes from the server, and the wait covers the asynchronous
        // request.
        waitUntil(() -> rows(list) == 10);
        View first = row(list, 1);
        assertEquals("发现江豚预警", ((TextView) first.findViewById(R.id.items_name_txt)).getText().toString());
        assertEquals("1.11km", ((TextView) first.findViewById(R.id.items_distance_txt)).getText().toString());
        list.findViewById(R.id.xlistview_footer_txt).performClick();
        waitUntil(() -> rows(list) == 11);
        pullDown(list);
        // The pull-down refresh goes back to the first page of 10.
        waitUntil(() -> rows(list) == 10);

        list.performItemClick(first, 1, 0);
        Intent details = nextStarted(near);
        assertEquals(WarnInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("发现江豚预警", ((Warn) details.getSerializableExtra("warn")).title);

        // Left before the list answers, the screen takes the late answer quietly, and the app's
        // list of screens lets it go.
        ActivityController<NearWarnActivity> left = Robolectric.buildActivity(NearWarnActivity.class, open(R.id.me_warn_rl)).setup();
        // The screen is destroyed before its request has answered; requestsDone then lets the late
        // answer arrive.
        left.pause().stop().destroy();
        requestsDone();
        // listActivity is a private static field of the application, so it is read through
        // reflection to check that the destroyed screen is no longer held.
        Field screens = JiangTunGuanJiaApplication.class.getDeclaredField("listActivity");
        screens.setAccessible(true);
        assertFalse(((List<?>) screens.get(null)).contains(left.get()));
    }

    @Test
    public void warningDetailsShowThePointTheHeadingAndTheRecord() throws Exception {
        meTab();
        postWarnings(1);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is registered so that the detail screen has a compass to listen
        // to; the flag's heading is driven by its events.
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        NearWarnActivity near = start(NearWarnActivity.class, open(R.id.me_warn_rl));
        XListView list = near.findViewById(R.id.listview);
        waitUntil(() -> rows(list) == 1);
        list.performItemClick(row(list, 1), 1, 0);

        // The intent the row click started carries the Warn extra the detail screen shows.
        WarnInfoActivity info = start(WarnInfoActivity.class, nextStarted(near));
        assertEquals("发现江豚预警", ((TextView) info.getTitleView().findViewById(R.id.middle_txt)).getText().toString());
        assertEquals("张巡护", text(info, R.id.warn_info_name_txt));
        assertEquals("13800000001", text(info, R.id.warn_info_tel_txt));
        MapView map = info.findViewById(R.id.mapview);
        IGeoPoint centre = map.getMapCenter();
        // The map is centred on the warning's event point, not on where the reporter stood.
        assertEquals(30.51375, centre.getLatitude(), 0.001);
        assertEquals(114.40877, centre.getLongitude(), 0.001);
        // The record from record/view (its point about 1.5 km away) zooms the map out to fit it.
        waitUntil(() -> map.getZoomLevel() < Constans.DEFAULT_MAP_LEVEL - 1);

        // The flag turns with the compass.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[]{90, 0, 0}).build());
        // values[0], the azimuth, is 90, and field reads the private mDirection of the FlagOverlay
        // found among the map's overlays.
        Object flag = map.getOverlays().stream().filter(o -> o instanceof FlagOverlay).findFirst().get();
        assertEquals(90f, (float) field(flag, "mDirection"), 0);
    }
}
