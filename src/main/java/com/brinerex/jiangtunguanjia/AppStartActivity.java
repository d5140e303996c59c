/*
 * Splash screen that starts the push service, stores a fresh random open id, asks for any missing
 * runtime permissions, and then routes the user exactly once. Routing can be triggered by the 2000
 * ms timer in init, by the no-network branch of saveOpenLog, and by every callback of the
 * openlog/save POST. The isStart flag lets only the first of these take effect. Routing goes to
 * the guide (Gauied) while the IS_FIRST config flag is still true, and otherwise to MainActivity
 * or LoginActivity depending on Util.isLogin.
 */
package com.brinerex.jiangtunguanjia;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.alipay.android.phone.mrpc.core.NetworkUtils;
import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.http.CustomCallback;
import com.brinerex.jiangtunguanjia.http.MyRequestParams;
import com.brinerex.jiangtunguanjia.receiver.DemoPushService;
import com.brinerex.jiangtunguanjia.receiver.GeTuiIntentServide;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.x;

public class AppStartActivity extends BaseActivity {

    /**
     * Set by startIntent on its first call, after which later calls return at once, so the several
     * triggers never open two screens; this class never resets it.
     */
    public boolean isStart = false;

    @Override
    protected int getTintResource() {
        return R.color.transparent;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_app_start;
    }

    @Override
    protected void init() {
        //推送
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        // 注册定义的service
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentServide.class);
        // 不使用gps
        Constans.isGps = false;

        // 生成一个统计日志用的id
        try {
            // A random UUID with its four dashes removed, so the 36-character form becomes 32 hex
            // characters.
            String openIds = UUID.randomUUID().toString().replace("-", "");
            Util.setConfigValues(Constans.OPEN_IDS, openIds);
            // Runs inside the same try, so an exception while storing the id also skips the
            // permission request.
            getPersimmions();
        } catch (Exception e) {}
        // The app routes when the open log is saved (getData), or after 2000 ms at the latest. It
        // does not wait for the permission dialog, and the routing happens whether or not
        // permissions were granted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startIntent();
            }
        }, 2000);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPersimmions() {
        // Runtime permission checks exist only from API 23 (M); on older devices this method asks
        // for nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                ArrayList<String> permissions = new ArrayList<>();
                // 定位精确位置
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                // 存储权限
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                // 拨打电话
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.CALL_PHONE);
                }
                // 读取联系人
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.READ_CONTACTS);
                }
                // 拍照
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.CAMERA);
                }
                // Only the permissions not yet granted are requested, all in one dialog, under
                // request code 98, which onRequestPermissionsResult matches; if all five are
                // already granted no dialog appears.
                if (permissions.size() > 0) {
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
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both branches call finish, so the splash leaves the back stack. Because of isStart, the body
     * runs at most once however many callbacks reach this method.
     */
    private void startIntent() {
        if (isStart) {
            return;
        }
        isStart = true;
        //引导页
        if (Util.getConfigtValueByKey(Constans.IS_FIRST, true)) {
            startActivity(new Intent(AppStartActivity.this, Gauied.class));
            Util.setConfigValues(Constans.IS_FIRST, false);
            finish();
        } else {
            if (Util.isLogin()) {
                startActivity(new Intent(AppStartActivity.this, MainActivity.class));
            } else {
                startActivity(new Intent(AppStartActivity.this, LoginActivity.class));
            }
            finish();
        }
    }

    @Override
    protected void getData() {
        saveOpenLog();
    }

    protected void saveOpenLog() {
        // Without a network the open log is skipped, and routing happens at once instead of
        // waiting for the timer.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            //启动app
            startIntent();
        } else {
            Map<String, String> maps = new HashMap<>();
            // A new id overwrites the one stored in init, so the stored OPEN_IDS matches the id
            // sent to the server.
            String openIds = UUID.randomUUID().toString().replace("-", "");
            Util.setConfigValues(Constans.OPEN_IDS, openIds);
            maps.put("open_ids", openIds);
            maps.put("deviceid", TCommmUtil.getDeviceId());
            maps.put("systemversion", Build.VERSION.RELEASE);
            maps.put("user_ids", Util.getConfigtValueByKey(Constans.UID));
            maps.put("devicetype", "android");
            maps.put("mobile", Util.getConfigtValueByKey(Constans.UMOBILE));
            MyRequestParams myRequestParams = new MyRequestParams("openlog/save", maps);
            // Every outcome of the request calls startIntent. xUtils also calls onFinished after
            // onSuccess, onError or onCancelled, so startIntent is usually reached twice per
            // request, and isStart absorbs the second call.
            x.http().post(myRequestParams, new CustomCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        super.onSuccess(result);
                        // OPEN_LOG_SAVE is recorded only when the server accepts the log; a
                        // rejected save still routes on. Any exception here is swallowed, and
                        // onFinished still routes.
                        if (isOk) {
                            //保存成功
                            Util.setConfigValues(Constans.OPEN_LOG_SAVE, true);
                        }
                        //启动app
                        startIntent();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    //启动app
                    startIntent();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    //启动app
                    startIntent();
                }

                @Override
                public void onFinished() {
                    //启动app
                    startIntent();
                }
            });
        }
    }

    @Override
    protected void clearData() {

    }
}
