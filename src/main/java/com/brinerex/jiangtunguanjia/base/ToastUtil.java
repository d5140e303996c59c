/*
 * Shows toast messages through one shared Toast built on the application context, so a new message
 * replaces the text of the previous one rather than queuing another. getInstance creates that
 * instance on its first call. The WithoutSingleInstance methods build a fresh Toast each time
 * instead, so their messages are shown separately.
 */
package com.brinerex.jiangtunguanjia.base;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    private Toast toast;
    private static ToastUtil util;
    private Context context;

    private ToastUtil() {
        context = JiangTunGuanJiaApplication.getInstance();
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
    }

    public static ToastUtil getInstance() {
        if (util == null) {
            util = new ToastUtil();
        }
        return util;
    }

    public void shortShow(String msg) {
        // Text that Util.isNull rejects is skipped, and nothing is shown.
        if (!Util.isNull(msg)) {
            toast.setText(msg);
            toast.show();
        }
    }

    public void shortShow(String msg, int gravity) {
        if (!Util.isNull(msg)) {
            toast.setText(msg);
            toast.setGravity(gravity, 0, 0);
            toast.show();
            // Gravity is set back to CENTER on the shared toast, which is the position later calls
            // then use.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
    }

    public void shortShow() {
        toast.setText("网络不给力");
        toast.show();
    }

    public void longShow(String msg) {
        // The duration is put back to SHORT after showing, so later shortShow calls stay short.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setText(msg);
        toast.show();
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public void shortShow(int msgId) {
        String msg = context.getString(msgId);
        shortShow(msg);
    }

    public void longShow(int msgId) {
        String msg = context.getString(msgId);
        longShow(msg);
    }

    public void shortShowWithoutSingleInstance(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void longShowWithoutSingleInstance(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public void shortShowWithoutSingleInstance(int resId) {
        String msg = context.getString(resId);
        shortShowWithoutSingleInstance(msg);
    }

    public void longShowWithoutSingleInstance(int resId) {
        // Passes an empty string as the format argument for the resource.
        String msg = context.getString(resId, "");
        longShowWithoutSingleInstance(msg);
    }
}
