/*
 * Main screen of the app: it hosts the patrol, history and me pages in a pager driven by a bottom
 * tab bar, tracks position, checks for app updates and reacts to in-app broadcasts. init builds
 * the pager, tabs and broadcast receiver, and registers a raw GPS listener whose only job is to
 * feed satellite counts to gpsStatusListener. getData requests permissions, seeds the shared
 * coordinates from saved config, starts the AMap location client, asks the server for the latest
 * version and starts PatrolIntentService. Each successful AMap fix writes
 * Constans.LATITUDE/LONTITUDE and several config keys; both location sources write the patrol
 * page's tip text. clearData stops the AMap client, removes the GPS listeners and unregisters the
 * receiver.
 */
package com.brinerex.jiangtunguanjia;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.phone.mrpc.core.NetworkUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.brinerex.jiangtunguanjia.adapter.MyFragmentPagerAdapter;
import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.JiangTunGuanJiaApplication;
import com.brinerex.jiangtunguanjia.base.SystemUtil;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.ToastUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.NoScrollViewPager;
import com.brinerex.jiangtunguanjia.dialog.NotifyDialog;
import com.brinerex.jiangtunguanjia.dialog.OfflineNotifyDialog;
import com.brinerex.jiangtunguanjia.dialog.UpdateDialog;
import com.brinerex.jiangtunguanjia.dialog.WaittingDialog;
import com.brinerex.jiangtunguanjia.http.CustomCallback;
import com.brinerex.jiangtunguanjia.http.MyRequestParams;
import com.brinerex.jiangtunguanjia.http.PatrolIntentService;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseActivity implements AMapLocationListener, View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Created in init and kept as fields so the location callbacks, the broadcast receiver and
     * onActivityResult can call into the pages directly (setTip, onRefresh, setMe_warn_red_view,
     * setRoute, updateData).
     */
    PatrolFragment patrolFragment;
    HistoryFragment historyFragment;
    MeFragment meFragment;
    NoScrollViewPager viewPager;
    TextView main_patrol_txt, main_history_txt, main_me_txt;
    View main_me_red_view;
    /**
     * Created in startLocation and replaced each time that method runs; onLocationChanged,
     * RefreshReceiver and clearData all dereference it, so they rely on startLocation having run
     * first.
     */
    AMapLocationClient mLocationClient;

    /**
     * Settings prompt shown on a location-permission error; each place that shows a new one
     * dismisses the previous one first, so this field tracks only the latest prompt.
     */
    NotifyDialog notifyDialog;
    /**
     * Assigned only in init, and only on pre-M devices or when fine location is already granted;
     * otherwise it stays null and the GPS status path never runs.
     */
    LocationManager locationManager;
    /**
     * Non-null only when init registered both the GPS status listener and this location listener;
     * clearData uses that as its signal to remove them.
     */
    LocationListener gpsListener;


    /**
     * Satellites used in the current fix, recounted from zero on every GPS status event.
     */
    int gpscount = 0;


    // 统计参与定位的卫星数，过少时提示GPS信号弱
    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        // Turns each satellite status event into the patrol page's weak-GPS tip: satellites
        // flagged usedInFix are counted, and a count of 0 or 1 sets the tip while 2 or more clears
        // it.
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onGpsStatusChanged(int event) {
            // The whole handler sits in one try with an empty catch, so any exception thrown while
            // reading status or updating the page leaves the tip as it was.
            try {
                gpscount = 0;
                switch (event) {
                    // Only satellite status events are handled; for every other event the count is
                    // still reset to 0 but the tip is not touched.
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        // All three branches run the same counting code; which one runs depends
                        // only on the SDK level and the fine-location permission check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                GpsStatus ggsStatus = locationManager.getGpsStatus(null);
                                if (ggsStatus != null) {
                                    int maxSatellites = ggsStatus.getMaxSatellites();
                                    Iterator<GpsSatellite> satelliteIterator = ggsStatus.getSatellites().iterator();

                                    // The loop ends when the satellite list runs out or once the
                                    // count has passed getMaxSatellites, whichever comes first.
                                    while (satelliteIterator.hasNext() && gpscount <= maxSatellites) {
                                        GpsSatellite gpsInfo = satelliteIterator.next();

                                        if (gpsInfo.usedInFix()) {
                                            gpscount++;
                                            log("gpscount:" + gpscount);
                                        }
                                    }
                                    // Example: five satellites listed, one of them usedInFix,
                                    // gives gpscount 1 and shows the weak-signal tip; with three
                                    // usedInFix the count is 3 and the tip is cleared.
                                    if (gpscount <= 1) {
                                        patrolFragment.setTip("GPS信号弱，无法获取定位");
                                    } else {
                                        patrolFragment.setTip("");
                                    }
                                }
                            } else {
                                GpsStatus ggsStatus = locationManager.getGpsStatus(null);
                                if (ggsStatus != null) {
                                    int maxSatellites = ggsStatus.getMaxSatellites();
                                    Iterator<GpsSatellite> satelliteIterator = ggsStatus.getSatellites().iterator();

                                    while (satelliteIterator.hasNext() && gpscount <= maxSatellites) {
                                        GpsSatellite gpsInfo = satelliteIterator.next();

                                        if (gpsInfo.usedInFix()) {
                                            gpscount++;
                                            log("gpscount:" + gpscount);
                                        }
                                    }
                                    if (gpscount <= 1) {
                                        patrolFragment.setTip("GPS信号弱，无法获取定位");
                                    } else {
                                        patrolFragment.setTip("");
                                    }
                                }
                            }
                        } else {
                            GpsStatus ggsStatus = locationManager.getGpsStatus(null);
                            if (ggsStatus != null) {
                                int maxSatellites = ggsStatus.getMaxSatellites();
                                Iterator<GpsSatellite> satelliteIterator = ggsStatus.getSatellites().iterator();

                                while (satelliteIterator.hasNext() && gpscount <= maxSatellites) {
                                    GpsSatellite gpsInfo = satelliteIterator.next();

                                    if (gpsInfo.usedInFix()) {
                                        gpscount++;
                                        log("gpscount:" + gpscount);
                                    }
                                }
                                if (gpscount <= 1) {
                                    patrolFragment.setTip("GPS信号弱，无法获取定位");
                                } else {
                                    patrolFragment.setTip("");
                                }
                            }
                        }


                        break;
                }
            } catch (Exception e) {

            }

        }
    };

    /**
     * Download progress dialog, created lazily in the download callback's onWaiting and reused for
     * later downloads.
     */
    WaittingDialog waittingDialog;

    /**
     * Sets up the pager, the tab bar, the broadcast receiver and, when location permission allows,
     * the raw GPS listeners.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void init() {
        // The main screen has no back arrow in its title bar.
        getTitleView().setLeftImgVisiable(View.GONE);

        viewPager = findViewById(R.id.main_viewpager);
        patrolFragment = new PatrolFragment();
        historyFragment = new HistoryFragment();
        meFragment = new MeFragment();

        // The order of this list fixes the page indices used by onClick and onPageSelected: 0
        // patrol, 1 history, 2 me.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(patrolFragment);
        fragments.add(historyFragment);
        fragments.add(meFragment);

        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(myFragmentPagerAdapter);
        viewPager.setCurrentItem(0);
        // A limit of 3 covers both other pages from any position, so none of the three fragments
        // is torn down on a page switch; the receiver and location callbacks call them directly
        // whatever page is showing.
        viewPager.setOffscreenPageLimit(3);
        // Page selection is handled by this activity's onPageSelected, which recolours the tabs
        // and sets the title.
        viewPager.setOnPageChangeListener(this);


        // Only the three tab rows get click listeners; onClick maps each row to its page index.
        findViewById(R.id.main_patrol_rl).setOnClickListener(this);
        findViewById(R.id.main_history_rl).setOnClickListener(this);
        findViewById(R.id.main_me_rl).setOnClickListener(this);
        main_patrol_txt = findViewById(R.id.main_patrol_txt);
        main_history_txt = findViewById(R.id.main_history_txt);
        main_me_txt = findViewById(R.id.main_me_txt);
        main_me_red_view = findViewById(R.id.main_me_red_view);


        // Registered here and unregistered in clearData, so broadcasts are received only while
        // this screen exists.
        registBroadcast();
        try {
            // On M and later the GPS listeners are registered only if fine location is already
            // granted; a grant that arrives later through onRequestPermissionsResult restarts only
            // the AMap client, not these listeners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {    //android6.0以后
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    locationManager.addGpsStatusListener(gpsStatusListener);
                    // Updates are requested every 1000 ms or 1 m; the location callbacks are
                    // empty, and the registration serves to keep GPS running so gpsStatusListener
                    // gets satellite events.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, gpsListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {


                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }
                    });
                }
            } else {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                locationManager.addGpsStatusListener(gpsStatusListener);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, gpsListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {


                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                });
            }
        } catch (Exception e) {

        }


    }

    @Override
    protected String getTitleContentByStr() {
        // Initial title text; onPageSelected sets the same text again when page 0 is selected.
        return "江豚巡护";
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_main;
    }

    /**
     * Runs the startup sequence: the permission request first, then coordinate seeding, location,
     * the update check and the background service.
     */
    @Override
    protected void getData() {
        getPersimmions();
        // The last saved fix is used if there is one, otherwise these default coordinates; either
        // value holds until the first successful AMap fix overwrites it.
        Constans.LATITUDE = Util.getConfigtValueByKey(Constans.LAT, 30.50375);
        Constans.LONTITUDE = Util.getConfigtValueByKey(Constans.LNG, 114.40877);
        // Starts even if permission is still pending; the client then reports a permission error,
        // which onLocationChanged answers with a settings prompt.
        startLocation();
        update();


        Intent intent = new Intent(this, PatrolIntentService.class);
        startService(intent);
    }

    /**
     * Posts to download/latest and, when the server reports a newer versionvalue than the
     * installed version code, stores updateStatus 1 and shows the update dialog; otherwise it
     * stores 0.
     */
    private void update() {
        MyRequestParams requestParams = new MyRequestParams("download/latest");
        x.http().post(requestParams, new CustomCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The super call runs before isOk is read below, so it has to stay first.
                super.onSuccess(result);
                try {
                    if (isOk) {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject = jsonObject.getJSONObject("body");

                        // body.result arrives as a JSON string, not an object, so it is parsed a
                        // second time.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("result"));
                        int forceUpdateCode = jsonObject1.getInt("versioncode");
                        jsonObject1 = jsonObject1.getJSONObject("download");
                        String path = jsonObject1.getString("path");
                        String versionnum = jsonObject1.getString("versionnum");
                        int code = jsonObject1.getInt("versionvalue");
                        int versioncode = TCommmUtil.getVersioncode(MainActivity.this);
                        // Example: installed code 12, versionvalue 13 → updateStatus 1 and a
                        // dialog; if the server's versioncode is also 13 (greater than 12) the
                        // update is forced, if it is 12 or lower it is optional.
                        if (versioncode >= code) {
                            Util.setConfigValues("updateStatus", 0);
                        } else {
                            Util.setConfigValues("updateStatus", 1);

                            String updateContent = jsonObject1.getString("changelog1");
                            // Backslashes become forward slashes so showUpdateDialog can split the
                            // file name off at the last "/", e.g. a\b.apk becomes a/b.apk.
                            path = path.replace('\\', '/');

                            showUpdateDialog(path, forceUpdateCode > versioncode, versionnum, updateContent);
                        }

                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Read by the update dialog's key listener and cancel button; download also sets it to true
     * before creating the progress dialog, which is then built with false as its second argument.
     */
    boolean isforceupdate = false;

    /**
     * Takes the file name after the last "/" in path; a path with no slash or one ending in a
     * slash shows no dialog at all. Example: files/app_2.apk gives index 5 and name app_2.apk.
     */
    private void showUpdateDialog(final String path, boolean isforceupdate, String versionnum, String updateContent) {
        final int index = path.lastIndexOf("/");
        this.isforceupdate = isforceupdate;
        if (index >= 0 && index < path.length() - 1) {
            final String name = path.substring(index + 1);

            new UpdateDialog(MainActivity.this, new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // For a forced update any key event reaching the dialog, not just back, shows
                    // a toast and closes this activity.
                    if (MainActivity.this.isforceupdate) {
                        ToastUtil.getInstance().shortShow("该版本非常重要，必须升级才能使用");
                        MainActivity.this.finish();
                        return true;
                    }
                    return false;
                }
            }, !isforceupdate, versionnum, updateContent, "稍后更新", "立即升级").setNotifyDialogOnOkClick(new UpdateDialog.NotifyDialogOnOkClick() {
                @Override
                public void onCancelClick(UpdateDialog updateDialog) {
                    // Cancel only dismisses an optional update; for a forced one the click does
                    // nothing and the dialog stays open.
                    if (!MainActivity.this.isforceupdate) {
                        updateDialog.dismissDialog();
                    }
                }

                @Override
                public void onOkClick(UpdateDialog updateDialog) {
                    updateDialog.dismissDialog();
                    // A file with this name already in the data directory is installed straight
                    // away without downloading again; download saves to the same location, so the
                    // second offer installs the earlier download.
                    if (Util.getDataFile(name).exists()) {
                        startInstall(Util.getDataFile(name));
                    } else {
                        download(path, name);
                    }
                }
            }).showDialog();
        }
    }

    private void startInstall(File file) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {

        }
    }

    /**
     * Only the file-name part of the path is URL-encoded before the request; if encoding fails the
     * path is used unchanged. Example: my app.apk becomes my+app.apk inside the URL.
     */
    private void download(String url, String name) {
        try {
            String encode = URLEncoder.encode(name, "utf-8");
            url = url.replace(name, encode);
        } catch (Exception e) {

        }
        // The server root is BASE_URL with its /dolphin/v1/ suffix removed, and the relative
        // download path is appended to it.
        RequestParams requestParams = new RequestParams(Constans.BASE_URL.replace("/dolphin/v1/", "") + url);
        // Saved to the same data file that showUpdateDialog checks for, which is what lets a later
        // offer skip the download.
        requestParams.setSaveFilePath(Util.getDataFile(name).getPath());
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                // Set before the dialog is built, so the progress dialog is created with false as
                // its second argument.
                isforceupdate = true;
                if (waittingDialog == null) {
                    waittingDialog = new WaittingDialog(MainActivity.this, !isforceupdate);
                }
            }

            @Override
            public void onStarted() {
                isforceupdate = true;
                // Depends on onWaiting having created the dialog earlier in the same request.
                waittingDialog.showDialog();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                log("total:" + total + "  current:" + current + " isDownloading" + isDownloading);

                // Byte counts are cast to int, which holds for files under about 2 GB.
                waittingDialog.setMaxProcee((int) total);
                waittingDialog.setProcess((int) current);

            }

            @Override
            public void onSuccess(File result) {
                // A finished download goes straight to the installer.
                waittingDialog.dismissDialog();
                startInstall(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                log(ex.toString());
                // On failure the dialog is closed and a toast is shown; the update dialog is not
                // shown again until the next update check.
                waittingDialog.dismissDialog();
                ToastUtil.getInstance().shortShow("下载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab row selects its page; the resulting page change then runs onPageSelected to
        // restyle the tabs.
        switch (v.getId()) {
            case R.id.main_patrol_rl:
            case R.id.main_patrol_txt:
                viewPager.setCurrentItem(0);
                break;
            case R.id.main_history_rl:
            case R.id.main_history_txt:
                viewPager.setCurrentItem(1);
                break;
            case R.id.main_me_rl:
            case R.id.main_me_txt:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // For the selected page, sets the title, the dark text colour and the _nor icon on its
        // tab, and the gray colour and _can icons on the other two. It is also called directly
        // from onActivityResult, which is why it moves the pager itself.
        switch (position) {
            case 0:
                getTitleView().setVisibility(View.VISIBLE);
                getTitleView().setTitleContent("江豚巡护");
                viewPager.setCurrentItem(0);
                main_patrol_txt.setTextColor(TCommmUtil.getColor(R.color.c373b3e));
                main_history_txt.setTextColor(TCommmUtil.getColor(R.color.gray_9));
                main_me_txt.setTextColor(TCommmUtil.getColor(R.color.gray_9));
                main_patrol_txt.setCompoundDrawablesWithIntrinsicBounds(null, TCommmUtil.getDrawable(R.drawable.bar_button_xh_nor), null, null);
                main_history_txt.setCompoundDrawablesWithIntrinsicBounds(null, TCommmUtil.getDrawable(R.drawable.bar_button_ls_can), null, null);
                main_me_txt.setCompoundDrawablesWithIntrinsicBounds(null, TCommmUtil.getDrawable(R.drawable.bar_button_wd_can), null, null);
                break;
            case 1:
                getTitleView().setVisibility(View.VISIBLE);
                getTitleView().setTitleContent("巡护历史");
                viewPager.setCurrentItem(1);
                main_patrol_txt.setTextColor(TCommmUtil.getColor(R.color.gray_9));
                main_history_txt.setTextColor(TCommmUtil.getColor(R.color.c373b3e));
                main_me_txt.setTextColor(TCommmUtil.getColor(R.color.gray_9));
                main_patrol_txt.setCompoundDrawablesWithIntrinsicBounds(null, TCommmUtil.getDrawable(R.drawable.bar_button_xh_can), null, null);
                main_history_txt.setCompoundDrawablesWithIntrinsicBounds(null, TCommmUtil.getDrawable(R.drawable.bar_button_ls_nor), null, null);
                main_me_txt.setCompoundDrawablesWithIntrinsicBounds(null, TCommmUtil.getDrawable(R.drawable.bar_button_wd_can), null, null);
                break;
            case 2:
                // The me page hides the title bar entirely instead of changing its text.
                getTitleView().setVisibility(View.GONE);
                viewPager.setCurrentItem(2);
                main_patrol_txt.setTextColor(TCommmUtil.getColor(R.color.gray_9));
                main_history_txt.setTextColor(TCommmUtil.getColor(R.color.gray_9));
                main_me_txt.setTextColor(TCommmUtil.getColor(R.color.c373b3e));
                main_patrol_txt.setCompoundDrawablesWithIntrinsicBounds(null, TCommmUtil.getDrawable(R.drawable.bar_button_xh_can), null, null);
                main_history_txt.setCompoundDrawablesWithIntrinsicBounds(null, TCommmUtil.getDrawable(R.drawable.bar_button_ls_can), null, null);
                main_me_txt.setCompoundDrawablesWithIntrinsicBounds(null, TCommmUtil.getDrawable(R.drawable.bar_button_wd_nor), null, null);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected boolean addActivity() {
        return false;
    }

    /**
     * Stays true until one open-log upload succeeds, so a failed or skipped upload is retried on
     * the next successful fix.
     */
    private boolean isFirst = true;

    /**
     * Called after every successful location fix; sends the open log only when the network is
     * available and no earlier upload from this activity succeeded.
     */
    protected void saveOpenLog() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (isFirst) {
                Map<String, String> maps = new HashMap<>();
                maps.put("open_ids", TCommmUtil.getOpenIds());
                maps.put("deviceid", TCommmUtil.getDeviceId());
                maps.put("systemversion", Build.VERSION.RELEASE);
                maps.put("user_ids", Util.getConfigtValueByKey(Constans.UID));
                maps.put("devicetype", "android");
                maps.put("mobile", Util.getConfigtValueByKey(Constans.UMOBILE));
                MyRequestParams myRequestParams = new MyRequestParams("openlog/save", maps);
                x.http().post(myRequestParams, new CustomCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (isOk) {
                            isFirst = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Acts only while logged in: other activities are exited through the application and an
     * offline dialog is shown. OK clears the uid, token and login flag and opens LoginActivity
     * with exitLogin set; cancel clears all config and closes this screen.
     */
    private void reLogin(String message) {
        if (Util.isLogin()) {
            JiangTunGuanJiaApplication.getInstance().exitApps();
            new OfflineNotifyDialog(this, message).setNotifyDialogOnOkClick(new OfflineNotifyDialog.NotifyDialogOnOkClick() {
                @Override
                public void onOkClick(OfflineNotifyDialog offlineNotifyDialog) {
                    offlineNotifyDialog.dismissDialog();
                    Util.setConfigValues(Constans.UID, "");
                    Util.setConfigValues(Constans.LOGIN_TOKEN, "");
                    Util.setConfigValues(Constans.IS_LOGIN, false);
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("exitLogin", true);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onCancelClick(OfflineNotifyDialog offlineNotifyDialog) {
                    offlineNotifyDialog.dismissDialog();
                    Util.setConfigClear();
                    finish();
                }
            }).showDialog();

        }
    }

    /**
     * Builds a new AMap client with a 5000 ms interval, sensors enabled and high-accuracy mode,
     * with this activity as its listener.
     */
    private void startLocation() {
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        AMapLocationClientOption mLocationOption;
        mLocationOption = new AMapLocationClientOption();
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(5000);
        mLocationOption.setSensorEnable(true);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(this);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Every callback re-applies the mode chosen by Constans.isGps (device sensors only if
        // true, high accuracy otherwise), so a change to that flag takes effect at the next fix
        // even without an action.location broadcast.
        if (Constans.isGps) {
            AMapLocationClientOption mLocationOption;
            mLocationOption = new AMapLocationClientOption();
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(5000);
            mLocationOption.setSensorEnable(true);
            //设置定位模式为仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            mLocationClient.setLocationOption(mLocationOption);
        } else {
            AMapLocationClientOption mLocationOption;
            mLocationOption = new AMapLocationClientOption();
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(5000);
            mLocationOption.setSensorEnable(true);
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(mLocationOption);
        }
        log("-------" + amapLocation.getErrorCode());
        if (amapLocation != null) {
            log("-------" + amapLocation.getErrorCode());
            // On success the fix is logged, stored in config and published through Constans, the
            // weak-signal tip is cleared and the open log is attempted.
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                //定位成功回调信息，设置相关消息
                StringBuffer buffer = new StringBuffer();
                buffer.append(amapLocation.getLocationType());//获取当前定位结果来源
                buffer.append("\n getLatitude() ");
                buffer.append(amapLocation.getLatitude());//获取纬度
                buffer.append("\n getLongitude() ");

                buffer.append(amapLocation.getLongitude());//获取经度
                Log.i("info", buffer.toString());
                // Region text is province, city and district joined with no separator.
                String locationStr = amapLocation.getProvince() + amapLocation.getCity() + amapLocation.getDistrict();
                Util.setConfigValues(Constans.LOCATION, locationStr);

                String address = amapLocation.getStreet();
                // Fallback chain for the short address: street if non-empty and at most 10
                // characters, else district, then city, then province. Example: a 12-character
                // street name falls back to the district.
                if (Util.isNull(address) || address.length() > 10) {
                    address = amapLocation.getDistrict();
                }

                if (Util.isNull(address)) {
                    address = amapLocation.getCity();
                }
                if (Util.isNull(address)) {
                    address = amapLocation.getProvince();
                }

                // An empty result from the whole chain leaves the previously saved address in
                // place.
                if (!Util.isNull(address)) {
                    Util.setConfigValues(Constans.ADDRES, address);
                }

                if (!Util.isNull(amapLocation.getAddress())) {
                    Util.setConfigValues(Constans.DETAL_ADDRES, amapLocation.getAddress());
                }
                patrolFragment.setTip("");

                // The coordinates are persisted as well, so the next getData seeds from this fix
                // instead of the defaults.
                Constans.LATITUDE = amapLocation.getLatitude();
                Constans.LONTITUDE = amapLocation.getLongitude();

                Util.setConfigValues(Constans.LAT, Constans.LATITUDE);
                Util.setConfigValues(Constans.LNG, Constans.LONTITUDE);
                Util.setConfigValues(Constans.ALTITUDE, amapLocation.getAltitude());
                saveOpenLog();
            } else if (amapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES) {
                // Too few satellites: the client is started again and no tip is shown.
                mLocationClient.startLocation();


            } else if (amapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
                // Permission error: the client is started again and any earlier settings prompt is
                // replaced by a new one.
                mLocationClient.startLocation();
                if (notifyDialog != null) {
                    notifyDialog.dismissDialog();
                }

                notifyDialog = SystemUtil.gotoPermission(MainActivity.this, "江豚管家需要定位信息权限为您提供服务，是否去设置？");

            } else {
                //定位失败
                patrolFragment.setTip("网络信号弱，无法获取定位");
            }

        } else if (amapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
            if (notifyDialog != null) {
                notifyDialog.dismissDialog();
            }
            notifyDialog = SystemUtil.gotoPermission(MainActivity.this, "江豚管家需要定位信息权限为您提供服务，是否去设置？");
        } else {
            mLocationClient.startLocation();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPersimmions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                ArrayList<String> permissions = new ArrayList<>();

                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }

                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }



                if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.CALL_PHONE);
                }

                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.READ_CONTACTS);
                }

                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.CAMERA);
                }


                if (permissions.size() > 0) {
                    // The result arrives in onRequestPermissionsResult, where code 98 is matched.
                    requestPermissions(permissions.toArray(new String[permissions.size()]), 98);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 98:
                // Only a granted fine-location permission matters: the settings prompt is
                // dismissed and startLocation builds a new client; denials and the other
                // permissions are ignored here.
                for (int n = 0; n < permissions.length; n++) {
                    if (permissions[n].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[n] == PackageManager.PERMISSION_GRANTED) {
                        if (notifyDialog != null) {
                            notifyDialog.dismissDialog();
                        }
                        startLocation();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 98 is handled: its intent goes to the patrol page's
        // setRoute and the tab bar is reset to page 0.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 98:
                        patrolFragment.setRoute(data);
                        onPageSelected(0);
                        break;
                }
                break;
        }
    }

    @Override
    protected void clearData() {
        mLocationClient.unRegisterLocationListener(this);
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        // The GPS listeners from init go with the screen, so GPS does not stay on.
        if (gpsListener != null) {
            locationManager.removeGpsStatusListener(gpsStatusListener);
            locationManager.removeUpdates(gpsListener);
        }
        if(refreshReceiver!=null){
            unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Null check covers a call made before init created the patrol page.
     */
    private void saveData(boolean isSave) {
        if (patrolFragment != null) {
            patrolFragment.updateData(isSave);
        }
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * hint.
     */
    long lastBackTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit: e.g. presses at t and t+1500 exit, while t and
            // t+2500 show the hint again and restart the window. On exit patrol data is saved and
            // OPEN_IDS and OPEN_LOG_SAVE are reset; the key is consumed either way.
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                ToastUtil.getInstance().shortShow("再按一次退出程序");
                lastBackTime = System.currentTimeMillis();
            } else {
                saveData(true);
                Util.setConfigValues(Constans.OPEN_IDS,"");
                Util.setConfigValues(Constans.OPEN_LOG_SAVE,false);
                finish();

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Subscribes the receiver to five in-app actions; each one is dispatched in
     * RefreshReceiver.onReceive.
     */
    private void registBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.re_login");
        intentFilter.addAction("action.refresh");
        intentFilter.addAction("action.savedata");
        intentFilter.addAction("action.warn");
        intentFilter.addAction("action.location");

        registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * Created with the activity, before init registers it, and the same instance is unregistered
     * in clearData.
     */
    private RefreshReceiver refreshReceiver = new RefreshReceiver();

    /**
     * Inner class so it can reach the pages, the AMap client and the activity's own methods.
     */
    class RefreshReceiver extends BroadcastReceiver {
        // 实现接受方法
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("onDestroy",
                    "BroadcastReceiver onReceive : " + intent.getAction());
            switch (intent.getAction()) {
                case "action.location":
                    // Applies the same mode choice as onLocationChanged and starts the client only
                    // if it is not already running.
                    if (Constans.isGps) {
                        AMapLocationClientOption mLocationOption;
                        mLocationOption = new AMapLocationClientOption();
                        //设置定位间隔,单位毫秒
                        mLocationOption.setInterval(5000);
                        mLocationOption.setSensorEnable(true);
                        //设置定位模式为仅设备模式
                        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                        mLocationClient.setLocationOption(mLocationOption);

                        log("1111111111");
                        if(!mLocationClient.isStarted()){
                            mLocationClient.startLocation();
                        }
                    } else {
                        log("222222222");
                        AMapLocationClientOption mLocationOption;
                        mLocationOption = new AMapLocationClientOption();
                        //设置定位间隔,单位毫秒
                        mLocationOption.setInterval(5000);
                        mLocationOption.setSensorEnable(true);
                        //设置定位模式为高精度模式
                        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                        mLocationClient.setLocationOption(mLocationOption);
                        if(!mLocationClient.isStarted()){
                            log("333333333");
                            mLocationClient.startLocation();
                        }

                    }
                    break;
                case "action.re_login":
                    // The message extra is shown in the offline dialog.
                    String message = intent.getStringExtra("message");
                    reLogin(message);
                    break;
                case "action.refresh":
                    // Reloads the history page even when it is not the one showing, which the
                    // offscreen page limit allows.
                    historyFragment.onRefresh();
                    break;
                case "action.savedata":
                    // Saves patrol data with the same call the back-key exit uses.
                    saveData(true);
                    break;
                case "action.warn":
                    // The visiable extra defaults to false; true shows the red dot on the me tab
                    // and tells the me page, while false only hides the tab's dot.
                    boolean visiable= intent.getBooleanExtra("visiable",false);
                    if(visiable){
                        main_me_red_view.setVisibility(View.VISIBLE);
                        meFragment.setMe_warn_red_view();
                    }else{
                        main_me_red_view.setVisibility(View.GONE);
                    }
                    break;

            }


        }

    }


}
