package com.brinerex.jiangtunguanjia.base;

/**
 * App-wide settings, config keys and the shared current position.
 */
public class Constans {
    public static boolean IS_DEBUG = false;

    /**
     * The back end. It points at this machine, where the back-end stand-in listens; a run can
     * change it with the system property "jtgj.base_url" or by setting this field.
     */
    public static String BASE_URL = System.getProperty("jtgj.base_url", "http://127.0.0.1:8080/dolphin/v1/");

    // 微信 appid appsecret
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    // 地图缩放级别
    public static final int MIN_MAP_LEVEL = 3;
    public static final int MAX_MAP_LEVEL = 18;
    public static final int DEFAULT_MAP_LEVEL = 15;

    // 当前位置
    public static double LATITUDE = 0;
    public static double LONTITUDE = 0;
    /** True while a patrol runs, so the location client uses the device's GPS. */
    public static boolean isGps = false;
    /** Heading of the running patrol, read by the event record screen. */
    public static float EVENT_ANGLE = 0;

    // config keys
    public static final String IS_FIRST = "is_first";
    public static final String IS_LOGIN = "is_login";
    public static final String UID = "uid";
    public static final String LOGIN_TOKEN = "login_token";
    public static final String UMOBILE = "umobile";
    public static final String UNAME = "uname";
    public static final String USEX = "usex";
    public static final String UAVATAR = "uavatar";
    public static final String CLIENT_ID = "client_id";
    public static final String OPEN_IDS = "open_ids";
    public static final String OPEN_LOG_SAVE = "open_log_save";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String ALTITUDE = "altitude";
    public static final String LOCATION = "location";
    public static final String ADDRES = "addres";
    public static final String DETAL_ADDRES = "detal_addres";
    /** Track of the running patrol: a JSON array of [lng, lat] points. */
    public static final String PATH = "path";
}
