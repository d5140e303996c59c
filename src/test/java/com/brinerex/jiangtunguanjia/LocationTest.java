/*
 * Feeds hand-built AMapLocation objects straight to MainActivity.onLocationChanged and checks what
 * it stores and what it posts. A successful location (error code 0) writes the address parts and
 * coordinates to config and Constans. It also sends a single open log, read back through
 * backendHolds. Error 12 raises a dialog that leads to the app's settings page. Error 4, after a
 * patrol is started, sets the patrol tip text and stores no location.
 */
package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.Util;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Location fixes as the AMap client hands them to the main screen. */
public class LocationTest extends AppTestCase {

    /**
     * Every call yields the same place and address; only the error code differs.
     */
    private static AMapLocation fix(int errorCode) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(errorCode);
        location.setLatitude(30.52);
        location.setLongitude(114.41);
        location.setAltitude(23.5);
        location.setProvince("湖北省");
        location.setCity("武汉市");
        location.setDistrict("江岸区");
        location.setStreet("沿江大道");
        location.setAddress("湖北省武汉市江岸区沿江大道1号");
        return location;
    }

    @SuppressWarnings("unchecked")
    private List<JsonObject> openLogs() throws Exception {
        return (List<JsonObject>) backendHolds("openLogs");
    }

    @Test
    public void fixIsStoredAndLoggedOnce() throws Exception {
        login("13800000001");
        MainActivity main = start(MainActivity.class);
        main.onLocationChanged(fix(0));
        // LOCATION is province, city and district joined.
        assertEquals("湖北省武汉市江岸区", Util.getConfigtValueByKey(Constans.LOCATION));
        assertEquals("沿江大道", Util.getConfigtValueByKey(Constans.ADDRES));
        assertEquals("湖北省武汉市江岸区沿江大道1号", Util.getConfigtValueByKey(Constans.DETAL_ADDRES));
        assertEquals(30.52, Util.getConfigtValueByKey(Constans.LAT, 0.0), 0);
        assertEquals(114.41, Util.getConfigtValueByKey(Constans.LNG, 0.0), 0);
        assertEquals(23.5, Util.getConfigtValueByKey(Constans.ALTITUDE, 0.0), 0);
        assertEquals(30.52, Constans.LATITUDE, 0);
        assertEquals(114.41, Constans.LONTITUDE, 0);

        // The log is posted in the background, so its arrival is polled.
        waitUntil(() -> {
            try {
                return openLogs().size() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JsonObject log = openLogs().get(0);
        assertEquals("u0001", log.getAsJsonObject("body").get("user_ids").getAsString());
        assertEquals("30.52", log.get("lat").getAsString());
        // A later fix, once the log was taken, posts no second one.
        Field first = MainActivity.class.getDeclaredField("isFirst");
        first.setAccessible(true);
        waitUntil(() -> {
            try {
                return !first.getBoolean(main);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        main.onLocationChanged(fix(0));
        // Gives any second post time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(1, openLogs().size());
    }

    @Test
    public void error12AsksForSettingsOtherErrorsSetThePatrolTip() {
        login("13800000001");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = start(MainActivity.class);
        // Clears dialogs shown during start, so the latest dialog is the one the error raised.
        ShadowDialog.reset();
        main.onLocationChanged(fix(12));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("江豚管家需要定位信息权限为您提供服务，是否去设置？", ((TextView) dialog.findViewById(R.id.tv_dialog_tip)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent settings = nextStarted(main);
        // Skips other started intents until the application-details settings one.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = nextStarted(main);
        }
        // The settings page is opened for this app's own package.
        assertEquals("package:com.brinerex.jiangtunguanjia", settings.getData().toString());

        // A patrol is started first, so error 4 shows the tip.
        main.findViewById(R.id.patrol_start_img).performClick();
        main.onLocationChanged(fix(4));
        TextView tip = main.findViewById(R.id.patro_tip_txt);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("网络信号弱，无法获取定位", tip.getText().toString());
        // A failed location leaves LOCATION empty.
        assertTrue(Util.getConfigtValueByKey(Constans.LOCATION).isEmpty());
    }
}
