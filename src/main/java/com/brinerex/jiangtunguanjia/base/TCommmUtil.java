/*
 * Static helpers shared by the app's screens, plus one share flow that runs on an instance.
 * `share` builds a share board, passes this same object to it as the callback, and the three
 * callbacks turn the outcome into a toast or a check for the target client. Many helpers read
 * resources and display metrics through `JiangTunGuanJiaApplication.getInstance()`, so that
 * instance must exist before they run. The image helpers prefix relative paths with
 * `Constans.BASE_URL` minus "/dolphin/v1/" and bind them through the xUtils image loader with a
 * fallback drawable. The other helpers round numbers half up, map server codes to Chinese labels,
 * turn dates parsed by `TimeHelper` into relative text, and show a `NotifyDialog` before opening
 * location settings or dialing.
 */
package com.brinerex.jiangtunguanjia.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.dialog.NotifyDialog;
import com.brinerex.jiangtunguanjia.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.osmdroid.util.GeoPoint;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Implements `UMShareListener` so that `share` can pass `this` as the callback. Every other member
 * is static and needs no instance.
 */
public class TCommmUtil implements UMShareListener {
    private static final String PROC_CPU_INFO_PATH = "/proc/cpuinfo";
    private static boolean LOGENABLE = true;

    /**
     * The image comes from the bundled icon when `Util.isNull(picUrl)` holds, otherwise from the
     * URL. For example, "upload\a.jpg" becomes the stripped base URL followed by "upload/a.jpg".
     */
    public void share(Activity activity, String content, String picUrl, String shareUrl, String title) {
        UMImage image = null;
        if (Util.isNull(picUrl))
            image = new UMImage(activity, R.drawable.icon);//资源文件
        else {
            // The prefix is skipped when the URL already contains `BASE_URL`, so an absolute
            // server URL is not prefixed twice.
            if (!picUrl.contains(Constans.BASE_URL))
                picUrl = Constans.BASE_URL.replace("/dolphin/v1/", "") + picUrl;
            // Backslashes are turned into forward slashes for both prefixed and already absolute
            // URLs.
            picUrl = picUrl.replace('\\', '/');
            image = new UMImage(activity, picUrl);//网络图片
        }
        // Empty or null text is replaced by a default label before it reaches the share action.
        content = Util.isNull(content) ? "分享" : content;
        // The static flag on `WXEntryActivity` is raised before the board opens, and nothing in
        // this class lowers it again.
        WXEntryActivity.isShare = true;
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        config.setCancelButtonVisibility(true);
        // The board lists the four targets in the order given. Its result, error and cancel events
        // come back to this instance.
        new ShareAction(activity)
                .withTitle(title)
                .withText(content)
                .withMedia(image)
                .withTargetUrl(shareUrl)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(this)
                .open(config);
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        // SMS and EMAIL results end silently. A result from any other platform shows the success
        // toast.
        if (share_media == SHARE_MEDIA.SMS || share_media == SHARE_MEDIA.EMAIL) {
        } else {
            ToastUtil.getInstance().shortShow("分享成功");
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        // The errors for the two WEIXIN targets create a new `IWXAPI` just to test whether the
        // client is installed. An error while the client is present shows nothing.
        if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            IWXAPI api = WXAPIFactory.createWXAPI(JiangTunGuanJiaApplication.getInstance(), Constans.WX_APP_ID);
            if (!api.isWXAppInstalled()) {
                ToastUtil.getInstance().shortShow("请先安装微信");
            }
        }
        // The QQ targets use the package scan in `isQQClientAvailable` instead of an SDK check.
        if (share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE) {
            if (!isQQClientAvailable(JiangTunGuanJiaApplication.getInstance())) {
                ToastUtil.getInstance().shortShow("请先安装QQ");
            }
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
    }

    public static boolean WTIsChinese() {
        // Only the language code is compared, so every Chinese locale counts, whatever its
        // country.
        boolean rtnVlue = false;
        //get the device locale
        Locale l = Locale.getDefault();
        //get the language code
        if ((l.getLanguage()).equalsIgnoreCase("zh")) {
            // is chinese
            rtnVlue = true;
        }
        return rtnVlue;
    }

    public static boolean WTIsSimpleChinese() {
        boolean rtnVlue = false;
        //get the device locale
        Locale l = Locale.getDefault();
        //get the language code
        String langcode = l.getLanguage();
        //get the country code
        String countryCode = l.getCountry();

        // Both codes must match, so a zh locale with another country, or with no country
        // (`getCountry` returns ""), gives false.
        if (langcode.equalsIgnoreCase("zh") && countryCode.equalsIgnoreCase("cn")) {
            // is simplechinese
            rtnVlue = true;
        }
        return rtnVlue;
    }

    public static boolean WTIsTraditionalChinese() {
        boolean rtnVlue = false;
        //get the device locale
        Locale l = Locale.getDefault();
        //get the language code
        String langcode = l.getLanguage();
        //get the country code
        String countryCode = l.getCountry();

        // Only the two listed country codes count as traditional. Other zh regions give false here
        // and may still pass `WTIsChinese`.
        if ((langcode.equalsIgnoreCase("zh") && countryCode.equalsIgnoreCase("TW")) ||
                (langcode.equalsIgnoreCase("zh") && countryCode.equalsIgnoreCase("HK"))) {
            // is Traditionalchinese
            rtnVlue = true;
        }
        return rtnVlue;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean setGPS(final Activity activity) {
        boolean isOpen = true;
        try {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                NotifyDialog notifyDialog = new NotifyDialog(activity, "提示", "GPS定位更加精准，建议您打开手机的GPS定位功能。现在去设置？", "取消", "确定");
                notifyDialog.setNotifyDialogOnOkClick(new NotifyDialog.NotifyDialogOnOkClick() {
                    @Override
                    public void onCancelClick(NotifyDialog notifyDialog) {
                        notifyDialog.dismissDialog();
                    }

                    @Override
                    public void onOkClick(NotifyDialog notifyDialog) {
                        notifyDialog.dismissDialog();
                        //                      设置界面
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The settings screen is started with request code 0, so its return
                        // reaches the calling activity's `onActivityResult`.
                        activity.startActivityForResult(intent, 0);
                    }
                }).showDialog();
                isOpen = false;
            }
        } catch (Exception e) {
        }
        return isOpen;
    }

    /**
     * Walks every installed package and returns on the first case-insensitive match of either
     * name. A null list gives false.
     */
    public static boolean isQQClientAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int px2sp(float pxValue) {
        final float fontScale = JiangTunGuanJiaApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        // Like the other converters, this adds 0.5 and then truncates to round. With scaledDensity
        // 3.0, 40 px gives 13.33 + 0.5, which is 13 sp.
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(float spValue) {
        final float fontScale = JiangTunGuanJiaApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int dip2px(float dpValue) {
        final float scale = JiangTunGuanJiaApplication.getInstance().getResources().getDisplayMetrics().density;
        // With density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, which is 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The int overload computes the same thing as the float one. It resolves `dip2px(10)` to this
     * method instead of widening the argument.
     */
    public static int dip2px(int dpValue) {
        final float scale = JiangTunGuanJiaApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads the density from the given context, not from the application instance, so it can run
     * before that instance is ready.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(float pxValue) {
        final float scale = JiangTunGuanJiaApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Converts the pixel width through `px2dip`. For example, 1080 px at density 3.0 gives 360 dp.
     */
    public static int screenWidthDp() {
        final int width = JiangTunGuanJiaApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        return px2dip(width);
    }

    public static int screenHeightDp() {
        final int height = JiangTunGuanJiaApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
        return px2dip(height);
    }

    /**
     * Returns scaledDensity, which includes the user's font-size setting. `screenDensity` returns
     * the plain density instead.
     */
    public static float fontFactory() {
        final float scale = JiangTunGuanJiaApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return scale;
    }

    public static float screenDensity() {
        final float scale = JiangTunGuanJiaApplication.getInstance().getResources().getDisplayMetrics().density;
        return scale;
    }

    public static int screenWidth() {
        final int width = JiangTunGuanJiaApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        return width;
    }

    public static int screenHeight() {
        final int height = JiangTunGuanJiaApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
        return height;
    }

    //Temperature unit F
    public static boolean WTIsTempF() {
        // True only for the country codes "US" or "USA". The language is ignored.
        boolean rtnVlue = false;
        //get the device locale
        Locale l = Locale.getDefault();
        //get the country code
        String countryCode = l.getCountry();

        if (countryCode.equalsIgnoreCase("US") || countryCode.equalsIgnoreCase("USA")) {
            // US requires force F ....
            rtnVlue = true;
        }
        return rtnVlue;
    }

    public static int getColor(int resId) {
        // These three lookups use the application's Resources. An unknown id throws
        // `Resources.NotFoundException` to the caller.
        return JiangTunGuanJiaApplication.getInstance().getResources().getColor(resId);
    }

    public static String getString(int resId) {
        return JiangTunGuanJiaApplication.getInstance().getResources().getString(resId);
    }

    public static Drawable getDrawable(int resId) {
        return JiangTunGuanJiaApplication.getInstance().getResources().getDrawable(resId);
    }

    /**
     * Returns 0 for null or empty input, for any non-digit character (so "-5" gives 0), and for
     * digit strings that overflow int, such as "99999999999", whose parse exception is swallowed.
     */
    public static int stringToInt(String str) {
        int i = 0;
        if (!Util.isNull(str) && TextUtils.isDigitsOnly(str)) {
            try {
                i = Integer.parseInt(str);
            } catch (Exception e) {
            }
        }
        return i;
    }

    /**
     * Follows the same rules as `stringToInt`, with the long range. Digit strings past
     * `Long.MAX_VALUE` give 0.
     */
    public static long stringToLong(String str) {
        long i = 0;
        if (!Util.isNull(str) && TextUtils.isDigitsOnly(str)) {
            try {
                i = Long.parseLong(str);
            } catch (Exception e) {
            }
        }
        return i;
    }

    // 获取当前版本名称
    public static String getVersionName() {
        // "1.0.0" is returned only when the package lookup throws.
        String versionName = "1.0.0";
        try {
            // ---get the package info---
            PackageManager packageManager = JiangTunGuanJiaApplication.getInstance().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(JiangTunGuanJiaApplication.getInstance().getPackageName(),
                    0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    // 获取当前版本号
    public static int getVersioncode(Context context) {
        // Uses the caller's context and returns 0 if the lookup fails.
        int versioncode = 0;
        try {
            // ---get the package info---
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            versioncode = packInfo.versionCode;
        } catch (Exception e) {
        }
        return versioncode;
    }

    /**
     * Keys are appended as they are, and values are URL-encoded as UTF-8, so {"a": "x y"} gives
     * "a=x+y". The pair order follows the map's iteration. A null map, a null value or a
     * non-String value throws, and the catch discards the partial string and returns "".
     */
    public static String toQueryString(Map<?, ?> data) {
        String params = "";
        try {
            StringBuffer queryString = new StringBuffer();
            for (Map.Entry<?, ?> pair : data.entrySet()) {
                queryString.append(pair.getKey() + "=");
                queryString.append(URLEncoder.encode((String) pair.getValue(), "UTF-8") + "&");
            }
            // Drops the '&' left after the last pair. An empty map skips this step and yields "".
            if (queryString.length() > 0) {
                queryString.deleteCharAt(queryString.length() - 1);
            }
            params = queryString.toString();
        } catch (Exception e) {
        }
        return params;
    }

    /**
     * `getBytes()` uses the platform default charset. Null text throws, because only
     * `NoSuchAlgorithmException` is caught, and null is returned only when MD5 is unavailable.
     */
    public static String MD5(String text) {
        String str = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; i++) {
                // Setting bit 8 forces three hex digits, so `substring(1,3)` keeps a leading zero.
                // Byte 0x0A becomes "10a", then "0a", giving 32 lowercase hex characters in all.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            str = sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return str;
    }

    /**
     * Returns the first non-loopback address in the interface enumeration order, which may be
     * IPv6. It returns "" when there is none or when a `SocketException` occurs.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return "";
    }

    public static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    // 获取IP地址
    public static String getIp(Context context) {
        String ipAdress = "";
        // Any failure, such as a missing Wi-Fi service, also falls back to the interface scan.
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // Without Wi-Fi the address is 0, and the interfaces are asked instead.
            ipAdress = ipAddress == 0 ? getLocalIpAddress() : int2ip(ipAddress);
        } catch (Exception e) {
            ipAdress = getLocalIpAddress();
        }
        return ipAdress;
    }

    public static String formatPrice(double price) {// 拿四舍五入法格式化金额
        DecimalFormat df = new DecimalFormat("0.00");
        // Rounds half up to two places, so 1.231 prints "1.23" and 1.235 prints "1.24". The
        // formatters below round the same way.
        df.setRoundingMode(RoundingMode.HALF_UP);
        // `BigDecimal.valueOf` goes through `Double.toString`, so 1.005 stays the decimal 1.005
        // and prints "1.01" instead of following the binary approximation.
        return df.format(BigDecimal.valueOf(price));
    }

    /**
     * The float is widened to double before `BigDecimal.valueOf`. So 1.005f becomes 1.00499999523…
     * and prints "1.00".
     */
    public static String formatAngle(float angle) {// 拿四舍五入法格式化
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(BigDecimal.valueOf(angle));
    }

    public static String formatData(double data) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(BigDecimal.valueOf(data));
    }

    /**
     * This is the float overload, with the same widening as `formatAngle`. The float value, not
     * its printed form, is what gets rounded.
     */
    public static String formatPrice(float price) {// 拿四舍五入法格式化金额
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(BigDecimal.valueOf(price));
    }

    /**
     * With int input the division is done in double. For example, 1250 gives 1.25, which rounds
     * half up to "1.3".
     */
    public static String formatWeight(int weight) {// 拿四舍五入法格式化
        DecimalFormat df = new DecimalFormat("0.0");
        // The value is divided by 1000 and rounded half up to one place. 1201 prints "1.2".
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(BigDecimal.valueOf(weight / 1000.00));
    }

    public static String formatWeight(long weight) {// 拿四舍五入法格式化
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(BigDecimal.valueOf(weight / 1000.00));
    }

    /**
     * Unlike the int and long overloads, this one does not divide by 1000, so 1.25 prints "1.3".
     */
    public static String formatWeight(double weight) {// 拿四舍五入法格式化
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(BigDecimal.valueOf(weight));
    }

    /**
     * No rounding mode is set here, so DecimalFormat's default HALF_EVEN applies to the raw double
     * quotient.
     */
    public static String formatDistance(int distance) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(distance / 1000.00);
    }

    public static String formatDistance(double distance) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Rounded half up after scaling: 1234.0 prints "1.23".
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(BigDecimal.valueOf(distance / 1000.00));
    }

    /**
     * 取得方向角名称
     *
     * @param angle
     * @return
     */
    public static String getAngle(float angle) {
        // 0 and 360 give "正北", and exact 90, 180 and 270 give their cardinal labels. Other angles
        // are measured from the nearer north or south axis: 100 gives "南偏东80.00°" and 300 gives
        // "北偏西60.00°". Negative angles fall into the first branch with a negative number, and
        // angles above 360 print only the formatted number.
        return (angle != 0 && angle != 360 ? (angle < 90 ? "北偏东" + TCommmUtil.formatAngle(angle) + "°" : (angle == 90 ? "正东" :
                (angle < 180 ? "南偏东" + TCommmUtil.formatAngle(180 - angle) + "°" : (angle == 180 ? "正南" :
                        (angle < 270 ? "南偏西" + TCommmUtil.formatAngle(angle - 180) + "°" : (angle == 270 ? "正西" :
                                (angle < 360 ? "北偏西" + TCommmUtil.formatAngle((360 - angle)) + "°" : TCommmUtil.formatAngle(angle)))))))) : "正北");
    }

    public static String getDistance(int distance) {
        // Up to 1000 gives metres ("1000m"). 1001 to 99999 gives km with two places ("1.50km" for
        // 1500). From 100000 up, integer division truncates, so 123456 gives "123km".
        return (distance <= 1000 ? distance + "m" : (distance < 100000 ? TCommmUtil.formatDistance(distance) + "km"
                : distance / 1000 + "km"));
    }

    //四舍五入取整
    public static String formatArea(double area) {
        // Adding 0.5 and taking the floor rounds halves upward: 2.5 gives "3" and -2.5 gives "-2".
        return String.valueOf((int) Math.floor(0.5 + area));
    }

    public static String getOrderStatus(String status) {
        // Null, empty and any code other than "0" to "3" give "".
        return (Util.isNull(status) ? "" : status.equals("0") ? "待支付" : (status.equals("1") ? "待收货" : (status.equals("2") ? "待评价"
                : (status.equals("3") ? "交易完成" : ""))));
    }

    public static String getFertilizerName(String fertilizer) {
        // Codes "1" to "5" map to labels. Anything else, including null, gives "".
        return (Util.isNull(fertilizer) ? "" : (fertilizer.equals("1") ? "复合肥" : (fertilizer.equals("2") ? "掺混肥" : (fertilizer.equals("3") ? "大配方肥"
                : (fertilizer.equals("4") ? "测土配方肥" : (fertilizer.equals("5") ? "自助配肥" : ""))))));
    }

    public static String getFertilizerUse(String fertilizer_stage) {
        // Only "1" maps to the first label. Every other non-empty value, including an unknown
        // code, gives the second.
        return (Util.isNull(fertilizer_stage) ? "" : (fertilizer_stage.equals("1") ? "底肥" : "追肥"));
    }

    //圆的周长公式
    public static int getLong(double area) {
        // The radius is sqrt(area·1000/15/π), and the result is the truncated circumference 2πr.
        // For example, area 15 gives sqrt(318.31) = 17.84, so 112.10, which becomes 112.
        double CircleR = Math.sqrt(area * 1000 / 15 / Math.PI);
        return (int) (2 * Math.PI * CircleR);
    }

    //亩  分 5亩3分
    public static String getMuFen(double area) {
        // Both parts are truncated. 53.7 gives 5 and 3, so "5亩3分". 7 gives "7分" and 50 gives "5亩".
        // 0 falls to the last branch and gives "0亩0分".
        int mu = (int) (area / 10.00);
        int fen = (int) (area % 10.00);
        return mu == 0 && fen != 0 ? fen + "分" : (mu != 0 && fen == 0 ? mu + "亩" : mu + "亩" + fen + "分");
    }

    /**
     * Sums the lengths between consecutive stored points. Each point is an array whose index 1 is
     * passed to `GeoPoint` as latitude and whose index 0 as longitude. The `+=` on an int drops
     * the fraction at each step.
     */
    public static int getDistance() {
        int distance = 0;
        try {
            // The default "[]" makes the loop run zero times, so a missing path gives 0, as does a
            // path with a single point.
            String path = Util.getConfigtValueByKey(Constans.PATH, "[]");
            JSONArray jsonArray = new JSONArray(path);
            for (int i = 0; i < jsonArray.length() - 1; ++i) {
                distance += new GeoPoint(jsonArray.getJSONArray(i).getDouble(1), jsonArray.getJSONArray(i).getDouble(0))
                        .distanceTo(new GeoPoint(jsonArray.getJSONArray(i + 1).getDouble(1), jsonArray.getJSONArray(i + 1).getDouble(0)));
            }
        } catch (Exception e) {
        }
        // If parsing fails partway, the catch keeps the sum of the segments already added, and
        // that partial sum is returned.
        return distance;
    }

    public static void display(ImageView imageView, String image) {
        // An existing local file is bound as a file URI. Anything else non-empty is treated as a
        // URL, and an empty or null image shows the default icon.
        if (!Util.isNull(image) && new File(image).exists()) {
            // The bundled icon is also the failure drawable, shown when a file exists but cannot
            // be decoded.
            x.image().bind(imageView, new File(image).toURI().toString(),new ImageOptions.Builder().setFailureDrawable(TCommmUtil.getDrawable(R.drawable.icon)).build());
        } else if(!Util.isNull(image)){
            // The path is logged before and after the rewrite, so both forms show up in the log.
            Log.i("image", image);
            // Only this URL branch forces the view visible. The file and empty branches leave the
            // visibility as it was.
            imageView.setVisibility(View.VISIBLE);
            // A path that already contains the base URL or the "jiangtunguanjia" marker is used
            // unchanged. Everything else is prefixed and has its backslashes converted.
            if (!image.contains(Constans.BASE_URL)&&!image.contains("jiangtunguanjia"))
                image = (Constans.BASE_URL.replace("/dolphin/v1/", "") + image).replace('\\', '/');
            Log.i("image", image);
            x.image().bind(imageView, image, new ImageOptions.Builder().setFailureDrawable(TCommmUtil.getDrawable(R.drawable.icon)).build());
        } else {
            imageView.setImageResource(R.drawable.icon);
        }
    }

    public static void display(ImageView imageView, int defaultImg, String image) {
        // Unlike the two-argument form, there is no local-file check, so any non-empty string is
        // treated as a server path. The caller's drawable is used for both the empty and the
        // failure cases.
        if (!Util.isNull(image)) {
            imageView.setVisibility(View.VISIBLE);
            if (!image.contains(Constans.BASE_URL)&&!image.contains("jiangtunguanjia"))
                image = (Constans.BASE_URL.replace("/dolphin/v1/", "") + image).replace('\\', '/');
            x.image().bind(imageView, image, new ImageOptions.Builder().setFailureDrawable(TCommmUtil.getDrawable(defaultImg)).build());
        } else {
            imageView.setImageResource(defaultImg);
        }
    }

    public static void display(ImageView imageView, String image, int radius) {
        // Uses the bundled icon as the default image.
        display(imageView, image, radius, R.drawable.icon);
    }

    /**
     * The radius is given in dp and converted with `dip2px`. The memory cache is off, so each bind
     * decodes the image again at its rounded, cropped size.
     */
    public static void display(ImageView imageView, String image, int radius, int defaultImg) {
        if (!Util.isNull(image)) {
            // A path containing "com.brinerex." is taken to be a local file under the app's own
            // storage and is loaded as a file URI.
            if (image.contains("com.brinerex.")) {
                x.image().bind(imageView, new File(image).toURI().toString(),
                        new ImageOptions.Builder().setUseMemCache(false).setCrop(true).setRadius(TCommmUtil.dip2px(radius))
                                .setFailureDrawable(TCommmUtil.getDrawable(defaultImg)).build());
            } else {
                if (!image.contains(Constans.BASE_URL)&&!image.contains("jiangtunguanjia"))
                    image = (Constans.BASE_URL.replace("/dolphin/v1/", "") + image).replace('\\', '/');
                x.image().bind(imageView, image, new ImageOptions.Builder().setUseMemCache(false).setCrop(true).setRadius(TCommmUtil.dip2px(radius))
                        .setFailureDrawable(TCommmUtil.getDrawable(defaultImg)).build());
            }
        } else {
            imageView.setImageResource(defaultImg);
        }
    }

    /**
     * The caller chooses whether the memory cache is used. The path rules match the other URL
     * loaders.
     */
    public static void display(ImageView imageView, boolean useMemCache, String image) {
        if (!Util.isNull(image)) {
            imageView.setVisibility(View.VISIBLE);
            if (!image.contains(Constans.BASE_URL)&&!image.contains("jiangtunguanjia"))
                image = (Constans.BASE_URL.replace("/dolphin/v1/", "") + image).replace('\\', '/');
            x.image().bind(imageView, image, new ImageOptions.Builder().setUseMemCache(useMemCache).setFailureDrawable(TCommmUtil.getDrawable(R.drawable.icon)).build());
        } else {
            imageView.setImageResource(R.drawable.icon);
        }
    }

    public static void displayAvatar(ImageView imageView, String image) {
        // Uses the avatar placeholder as the default.
        displayAvatar(imageView, image, R.drawable.mine_icon_tx_nor);
    }

    /**
     * Loads the image as a circle with the memory cache off. A null or empty path shows the
     * default drawable without starting a load.
     */
    public static void displayAvatar(ImageView imageView, String image, int defaultImg) {
        if (!Util.isNull(image)) {
            if (!image.contains(Constans.BASE_URL)&&!image.contains("jiangtunguanjia"))
                image = (Constans.BASE_URL.replace("/dolphin/v1/", "") + image).replace('\\', '/');
            x.image().bind(imageView, image, new ImageOptions.Builder().setUseMemCache(false).setCircular(true).setFailureDrawable(TCommmUtil.getDrawable(defaultImg)).setCircular(true).build());
        } else {
            imageView.setImageResource(defaultImg);
        }
    }

    /**
     * Cuts everything up to and including the first "中国", so "中国江苏省X" becomes "江苏省X". Text without
     * it is returned unchanged, and null comes back as null.
     */
    public static String getShareAddress(String address) {
        try {
            int index = address.indexOf("中国");
            if (index >= 0) address = address.substring(index + 2);
        } catch (Exception e) {
        }
        return address;
    }

    /**
     * Only one marker is used, tried in the order "州市", "州", "市", "县", each time at its first
     * occurrence. For example, "江苏省苏州市吴中区" matches "州市" and gives "吴中区". Null comes back as null.
     */
    public static String getAddress(String addr) {
        try {
            int index = addr.indexOf("州市");
            if (index >= 0) addr = addr.substring(index + 2);
            else {
                index = addr.indexOf("州");
                if (index >= 0) addr = addr.substring(index + 1);
                else {
                    index = addr.indexOf("市");
                    if (index >= 0) addr = addr.substring(index + 1);
                    else {
                        index = addr.indexOf("县");
                        if (index >= 0) addr = addr.substring(index + 1);
                    }
                }
            }
        } catch (Exception e) {
        }
        return addr;
    }

    /**
     * Nothing happens for a null context or an empty number. The permission is checked only after
     * the user confirms, and a missing permission makes the tap do nothing.
     */
    public static void call(final Context context, final String tel) {
        if (context != null && !Util.isNull(tel)) {
            NotifyDialog notifyDialog=new NotifyDialog(context, "提示", "拨打电话" + tel + "?", "取消", "拨打");
            notifyDialog.setNotifyDialogOnOkClick(new NotifyDialog.NotifyDialogOnOkClick() {
                        @Override
                        public void onCancelClick(NotifyDialog notifyDialog) {
                            notifyDialog.dismissDialog();
                        }

                        @Override
                        public void onOkClick(NotifyDialog notifyDialog) {
                            notifyDialog.dismissDialog();
                            if (TCommmUtil.checkPermission(context)) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                                context.startActivity(intent);
                            }
                        }
                    }).showDialog();
        }
    }

    /**
     * The caller's tip is placed before the number in the prompt. Unlike the two-argument version,
     * a failure to start the call is caught and shown as a toast of the exception text.
     */
    public static void call(final Context context, final String tip, final String tel) {
        if (context != null && !Util.isNull(tel)) {
            NotifyDialog notifyDialog=new NotifyDialog(context, "提示", tip + tel + "?", "取消", "拨打");
            notifyDialog.setNotifyDialogOnOkClick(new NotifyDialog.NotifyDialogOnOkClick() {
                        @Override
                        public void onCancelClick(NotifyDialog notifyDialog) {
                            notifyDialog.dismissDialog();
                        }

                        @Override
                        public void onOkClick(NotifyDialog notifyDialog) {
                            notifyDialog.dismissDialog();
                            try {
                                if (TCommmUtil.checkPermission(context)) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                                    context.startActivity(intent);
                                }
                            } catch (Throwable e) {
                                ToastUtil.getInstance().shortShow(e.toString());
                            }
                        }
                    }).showDialog();
        }
    }

    public static boolean checkPermission(Context context) {
        PackageManager pm = context.getPackageManager();
        // Asks `PackageManager` whether CALL_PHONE is granted to this app's own package name, and
        // returns that answer.
        boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CALL_PHONE", context.getPackageName()));
        return permission;
    }

    /**
     * The clip region is the path's bounds with every coordinate truncated to int, so a right edge
     * at 10.7 clips at 10. The point is tested in the path's own coordinates.
     */
    public static boolean isContain(int x, int y, Path path) {
        Region re = new Region();
        RectF r = new RectF();
        path.computeBounds(r, true);
        re.setPath(path, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
        return re.contains(x, y);
    }

    private static BitmapFactory.Options getBitmapOptions(DisplayMetrics mDisplayMetrics) {

        try {

            // Every field is looked up by name through reflection. The static default density is
            // read with a null target, and the screen's densityDpi is read from the given metrics.
            Field f1 = DisplayMetrics.class.getDeclaredField("DENSITY_DEFAULT");
            Field f2 = BitmapFactory.Options.class.getDeclaredField("inDensity");
            Field f3 = BitmapFactory.Options.class.getDeclaredField("inTargetDensity");
            Field f4 = DisplayMetrics.class.getDeclaredField("densityDpi");

            BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
            // `inDensity` set to the default and `inTargetDensity` set to densityDpi make the
            // decoder scale a bitmap from the default density to the screen density.
            f2.setInt(mBitmapOptions, f1.getInt(null));
            f3.setInt(mBitmapOptions, f4.getInt(mDisplayMetrics));
            return mBitmapOptions;
        } catch (NoSuchFieldException e) {
            // A missing field or a denied access makes the method return null instead of throwing,
            // so callers must handle null.
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public static String getUUID() {
        // The high 64 bits are the current milliseconds and the low 64 bits are the package-name
        // hash. Two calls in the same millisecond therefore return the same string.
        return new UUID(new Date().getTime(), "com.brinerex.jiangtunguanjia".hashCode()).toString();
    }

    public static String getDeviceId() {//使用设备硬件信息生成设备标识
        String deviceId;
        try {
            // "35" is followed by seven single digits, each being a Build string's length mod 10.
            // The hash of this string becomes the UUID's high bits.
            String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                    (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                    (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
            String serial;
            try {
                // `SERIAL` is read as a static field by reflection. If that throws, including a
                // NullPointerException from `toString()` on a null value, the literal "serial" is
                // hashed instead.
                serial = android.os.Build.class.getField("SERIAL").get(null).toString();
                // The UUID is printed without dashes, giving 32 hex characters in every branch.
                deviceId = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString().replace("-", "");
            } catch (Exception exception) {
                serial = "serial";
                deviceId = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString().replace("-", "");
            }
        } catch (Exception e) {
            // This outer fallback runs when building the short string throws, for example on a
            // null Build field. The ID then depends only on two constant strings.
            String serial = "serial";
            deviceId = new UUID(serial.hashCode(), "com.brinerex.jiangtunguanjia".hashCode()).toString().replace("-", "");
        }
        return deviceId;
    }

    public static String getOpenIds() {
        // A new random 32-hex string is built on every call and passed only as the fallback.
        // Whether it is stored depends on `Util.getConfigtValueByKey`.
        return Util.getConfigtValueByKey(Constans.OPEN_IDS, UUID.randomUUID().toString().replace("-", ""));
    }

    /**
     * A null or empty value leaves the TextView untouched. An empty key, or a key that does not
     * occur, shows the value with no styling.
     */
    public static void setTxtColorAndUnderline(TextView textView, String key, String value) {
        if (!Util.isNull(value)) {
            if (!Util.isNull(key)) {
                SpannableStringBuilder style = new SpannableStringBuilder(value);
                int index = value.indexOf(key);
                //设置文字颜色 BackgroundColorSpan 设置背景颜色  ForegroundColorSpan 设置字体颜色 StrikethroughSpan 中间划线
                //UnderlineSpan 下划线 StyleSpan  字体样式 ImageSpan 图片
                if (index >= 0) {
                    while (index < value.length() && index >= 0) {
                        // Each occurrence gets a blue colour span and an underline span over
                        // exactly the key's characters.
                        style.setSpan(new ForegroundColorSpan(Color.parseColor("#00aaee")), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //设置下划线文字
                        style.setSpan(new UnderlineSpan(), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        // The text is set again after each match. The last call shows every span
                        // added so far.
                        textView.setText(style);
                        // The search resumes after the current match, so overlapping matches are
                        // skipped: key "aa" in "aaa" styles only the first two characters.
                        index = value.indexOf(key, index + key.length());
                    }
                } else textView.setText(value);
            } else textView.setText(value);
        }
    }

    public static String timeLogic(String dateStr) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        Date date = TimeHelper.getInstance().stringToDate(dateStr, "yyyy-MM-dd HH:mm:ss");
        calendar.setTime(date);
        long past = calendar.getTimeInMillis();
        // The elapsed time is in whole seconds. A future time gives a negative value and so falls
        // into the first, "刚刚" branch.
        long time = (now - past) / 1000;
        StringBuffer sb = new StringBuffer();

        // 150 s gives "2分钟前" and 7200 s gives "2小时前". The "昨天" and "前天" labels cover the 24 h to
        // 48 h and 48 h to 72 h windows, not calendar days. From 72 h on, the date is shown as
        // yyyy-MM-dd.
        return time <= 60 ? "刚刚" : (time > 60 && time < 3600 ? sb.append(time / 60 + "分钟前").toString()
                : (time >= 3600 && time < 86400 ? sb.append(time / 3600 + "小时前").toString()
                : (time >= 86400 && time < 86400 * 2 ? sb.append("昨天").toString()
                : (time >= 86400 * 2 && time < 86400 * 3 ? sb.append("前天").toString()
                : (time >= 86400 * 3 ? TimeHelper.getInstance().dateToString(dateStr, "yyyy-MM-dd") : TimeHelper.getInstance().dateToString(dateStr, "yyyy-MM-dd"))))));
    }

    public static long getDays(String startdate, String enddate) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(TimeHelper.getInstance().stringToDate(startdate, "yyyy-MM-dd"));
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(TimeHelper.getInstance().stringToDate(enddate, "yyyy-MM-dd"));

        // Moves the start forward by half of the whole-day gap to the end, using integer division.
        // Two dates 10 days apart move the start 5 days.
        startCalendar.add(Calendar.DAY_OF_YEAR, (int) ((endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) / 1000 / 3600 / 24 / 2));

        // This calendar keeps the current time of day, changing only its year, month and date to
        // January 1 of the midpoint's year.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, startCalendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DATE, 1);
        // Returns the midpoint's 0-based day of its year. The millisecond difference is truncated
        // to whole days.
        return (startCalendar.getTimeInMillis() - calendar.getTimeInMillis()) / 1000 / 3600 / 24;
    }

    public static String timeFormat(String finishtimeStr) {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        // Clearing the time of day puts "now" at midnight, so the day difference below counts
        // calendar days instead of elapsed hours.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        Calendar finishtime = Calendar.getInstance();
        // Only the date part is parsed here. The HH:mm text is taken separately from the same
        // string.
        Date date = TimeHelper.getInstance().stringToDate(finishtimeStr, "yyyy-MM-dd");
        finishtime.setTime(date);

        String dateString = TimeHelper.getInstance().dateToString(finishtimeStr, "HH:mm");
        // 0 means today, -1 yesterday and -2 the day before. Any other value, including future
        // dates, shows the weekday and MM-dd.
        int xcts = (int) ((finishtime.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 3600 * 24));
        StringBuffer sb = new StringBuffer();
        return xcts == 0 ? sb.append("今天").append("\n").append(dateString).toString()
                : (xcts == -1 ? sb.append("昨天").append("\n").append(dateString).toString()
                : (xcts == -2 ? sb.append("前天").append("\n").append(dateString).toString()
                : (xcts <= -3 ? getWeek(finishtime.get(Calendar.DAY_OF_WEEK)) + "\n" + TimeHelper.getInstance().dateToString(finishtimeStr, "MM-dd") : getWeek(finishtime.get(Calendar.DAY_OF_WEEK)) + "\n" + TimeHelper.getInstance().dateToString(finishtimeStr, "MM-dd"))));
    }

    /**
     * The number follows `Calendar.DAY_OF_WEEK`, where 1 is Sunday. Values outside 1 to 7 give "".
     */
    public static String getWeek(int week) {
        switch (week) {
            case 1:
                return "周日";
            case 2:
                return "周一";
            case 3:
                return "周二";
            case 4:
                return "周三";
            case 5:
                return "周四";
            case 6:
                return "周五";
            case 7:
                return "周六";
            default:
                return "";
        }
    }

    public static boolean isInstallByread(String packageName) {
        // Returns true only when `File.exists` can see the /data/data directory for that package
        // from this process.
        if (new File("/data/data/" + packageName).exists()) return true;
        return false;
    }
}
