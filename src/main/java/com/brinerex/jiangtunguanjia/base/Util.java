/*
 * Static helpers that all reach the app through JiangTunGuanJiaApplication.getInstance(), so they
 * work only once the application exists. Config values go to a private SharedPreferences file
 * named config, which is looked up again on every read and write. The xUtils database is opened by
 * name and version. Files live in named folders under the external app storage, or under internal
 * storage when that is missing. Writes use apply, so later reads see the new value at once while
 * the disk write is queued.
 */
package com.brinerex.jiangtunguanjia.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.alipay.android.phone.mrpc.core.NetworkUtils;
import com.brinerex.jiangtunguanjia.map.GoogleMapsTileSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.xutils.DbManager;
import org.xutils.x;

/**
 * Config values, the local database, files, tile sources and the network check.
 */
public class Util {
    private static final String CONFIG = "config";
    private static final String DB_NAME = "jiangtunguanjia.db";
    private static final String[] TILE_URLS = {"http://mt0.google.cn/vt/"};

    private static Context context() {
        return JiangTunGuanJiaApplication.getInstance();
    }

    private static SharedPreferences config() {
        return context().getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
    }

    public static boolean isNull(String str) {
        // The literal text "null" also counts as empty, so isNull("null") is true while isNull("
        // ") is false.
        return str == null || str.length() == 0 || str.equals("null");
    }

    //====================配置==========================

    public static String getConfigtValueByKey(String key) {
        return getConfigtValueByKey(key, "");
    }

    public static String getConfigtValueByKey(String key, String defValue) {
        return config().getString(key, defValue);
    }

    public static boolean getConfigtValueByKey(String key, boolean defValue) {
        return config().getBoolean(key, defValue);
    }

    public static int getConfigtValueByKey(String key, int defValue) {
        return config().getInt(key, defValue);
    }

    /** Doubles are kept as their raw bits, so LAT and LNG keep their full precision. */
    public static double getConfigtValueByKey(String key, double defValue) {
        // contains is checked first because 0 is a real stored value (the bits of 0.0), so
        // getLong's default cannot show that the key is missing.
        if (!config().contains(key)) {
            return defValue;
        }
        // A key written by the String, int or boolean setter makes getLong throw
        // ClassCastException.
        return Double.longBitsToDouble(config().getLong(key, 0));
    }

    public static float getConfigtValueByKey(String key, float defValue) {
        // There is no float setter, so a float is read from the long-bits entry written by
        // setConfigValues(key, double).
        return (float) getConfigtValueByKey(key, (double) defValue);
    }

    public static void setConfigValues(String key, String value) {
        config().edit().putString(key, value).apply();
    }

    public static void setConfigValues(String key, boolean value) {
        config().edit().putBoolean(key, value).apply();
    }

    public static void setConfigValues(String key, int value) {
        config().edit().putInt(key, value).apply();
    }

    public static void setConfigValues(String key, double value) {
        // The raw bits keep a double exactly, e.g. 30.123456789 comes back unchanged; putFloat
        // would round it to about 7 digits.
        config().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public static void setConfigClear() {
        // Removes every key, including the login flag read by isLogin.
        config().edit().clear().apply();
    }

    public static boolean isLogin() {
        return getConfigtValueByKey(Constans.IS_LOGIN, false);
    }

    public static double getConstansLat() {
        return Constans.LATITUDE;
    }

    public static double getConstansLng() {
        return Constans.LONTITUDE;
    }

    //====================数据库==========================

    public static DbManager getDbManager() {
        // Builds the same config on each call (version 1, transactions on) and leaves reuse of an
        // open database to x.getDb.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(1)
                .setAllowTransaction(true);
        return x.getDb(daoConfig);
    }

    //====================文件==========================

    private static File dir(String name) {
        // getExternalFilesDir returns null when shared storage is unavailable, so files go under
        // the internal files folder instead.
        File root = context().getExternalFilesDir(null);
        if (root == null) {
            root = context().getFilesDir();
        }
        File dir = new File(root, name);
        // Runs on every call; an existing folder is left as it is.
        dir.mkdirs();
        return dir;
    }

    /** A new photo file; its name is unique by time. */
    public static File getImgFile() {
        return new File(dir("img"), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static String getCacheDir() {
        return dir("cache").getPath();
    }

    public static File getDataFile(String name) {
        return new File(dir("data"), name);
    }

    /** The file path of a picked image: a file Uri's own path, or the media store's DATA column. */
    public static String getPickPhotoPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri carries its path directly; any other Uri goes through the content resolver
        // query.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Returns null when the query matches no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static boolean copy(String src, File dest, boolean overwrite) {
        // Refuses without copying when the source name is empty or "null", when the source file is
        // missing, or when dest exists and overwrite is false.
        if (isNull(src) || dest == null || !new File(src).exists() || (dest.exists() && !overwrite)) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            // Any failure reports false, including a missing dest folder; a partly written dest
            // stays on disk.
            return false;
        }
    }

    //====================其他==========================

    /** Seconds as HH:mm:ss; hours go past 24. */
    public static String getTime(long second) {
        // Example: 3725 gives 01:02:05, and 90000 gives 25:00:00.
        return String.format("%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
    }

    public static boolean isNetworkConnect() {
        return NetworkUtils.isNetworkAvailable(context());
    }

    /** 卫星图; with isStandard, the standard map. */
    public static ITileSource getBaseTileSource(boolean isStandard) {
        return new GoogleMapsTileSource(isStandard ? "GoogleStandard" : "GoogleSatellite", Constans.MIN_MAP_LEVEL,
                20, 256, ".png", TILE_URLS, isStandard);
    }

    public static ITileSource getBaseTileSource() {
        // The satellite map is the default base layer.
        return getBaseTileSource(false);
    }

    public static ITileSource getLightTileSource() {
        // The light layer is the standard map.
        return getBaseTileSource(true);
    }
}
