package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.ToastUtil;
import com.brinerex.jiangtunguanjia.base.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;
import org.xutils.x;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Each test runs the app against its own back-end stand-in, started on a free port of this
 * machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendServer server;

    /** Where the media store puts an inserted image. */
    protected static final Uri INSERTED = Uri.parse("content://media/external/images/media/1");

    /**
     * The device's media store, which Robolectric lacks: a scan of the camera's target file
     * answers with the file's own Uri, and inserts are taken.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public Uri insert(Uri uri, ContentValues values) { return INSERTED; }
        public int update(Uri uri, ContentValues values, String s, String[] a) { return 1; }
        public int delete(Uri uri, String s, String[] a) { return 1; }
        /**
         * A null cursor makes Util.getPickPhotoPath return null for content Uris.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return "image/jpeg"; }
    }

    @Before
    public void startBackend() throws Exception {
        // Port 0 picks a free port, and each test gets a fresh temporary data directory.
        server = BackendServer.start(0, Files.createTempDirectory("backend").toFile());
        Constans.BASE_URL = "http://127.0.0.1:" + server.port() + "/dolphin/v1/";
        // These are statics that outlive a test in the same JVM, so each test resets them.
        Constans.LATITUDE = 0;
        Constans.LONTITUDE = 0;
        Constans.isGps = false;
        // The toast helper and xUtils keep the application of the test that made them (xUtils
        // keeps the database there).
        Field util = ToastUtil.class.getDeclaredField("util");
        util.setAccessible(true);
        // Clearing the cached helper makes ToastUtil build a new one with this test's application.
        util.set(null, null);
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopBackend() throws Exception {
        // What this test set going (requests, the history's loader) ends before the next test's
        // database opens.
        requestsDone();
        server.stop();
        Util.getDbManager().close();
    }

    /** Runs the main looper until the app's requests have ended and their answers are handled. */
    protected static void requestsDone() throws Exception {
        // This reads the xUtils HTTP pool through its private field, so the field name must match
        // the library.
        Field executor = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        executor.setAccessible(true);
        ThreadPoolExecutor http = ((PriorityExecutor) executor.get(null)).getThreadPoolExecutor();
        long end = System.currentTimeMillis() + 15000;
        // This stops after 10 quiet checks in a row, 20 ms apart (about 200 ms). After 15 s it
        // gives up without failing.
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Any running or queued request resets the quiet count to 0.
            quiet = http.getActiveCount() == 0 && http.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    /** A field of an object, read as the app or the stand-in holds it. */
    protected static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** What the back-end stand-in holds under that name. */
    protected Object backendHolds(String name) throws Exception {
        return field(field(server, "backend"), name);
    }

    /** The stand-in's record of a user. */
    @SuppressWarnings("unchecked")
    protected JsonObject backendUser(String ids) throws Exception {
        for (JsonObject u : (List<JsonObject>) backendHolds("users")) {
            if (u.get("ids").getAsString().equals(ids)) return u;
        }
        return null;
    }

    /** Runs the main looper until the condition holds; the back end answers on other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The test fails once 15 s pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // setup takes the activity through create, start and resume, so it is on screen when
        // returned.
        controller.setup();
        System.out.println("screen: " + screen.getSimpleName());
        return controller.get();
    }

    /** The screen the activity started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        // Each call takes the intent off Robolectric's list, so the next call returns the
        // following one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in through the login screen as one of the stand-in's users. */
    protected static void login(String mobile) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_mobile_edt)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password_edt)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // A successful login finishes the login screen, which ends the wait.
        waitUntil(() -> login.isFinishing());
    }

    protected static File jpeg(File file) throws Exception {
        // A solid 40×30 image saved as JPEG at quality 90 makes a small real photo file.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2b9afd);
        // Parent directories are created so the output stream can open the file.
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
