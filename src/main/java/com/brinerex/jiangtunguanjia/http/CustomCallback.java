/*
 * Callback that also intercepts xUtils requests. On an HTTP 200 response, afterRequest saves the
 * mac header. onSuccess then accepts the result only if the JSON body code is 100000 and the first
 * eight characters of a salted MD5 of the whole response text equal that header. Any other code
 * shows the server message as a toast. A parse or cast failure broadcasts action.re_login with the
 * top-level message instead. The outcome is left in the protected isOk flag.
 */
package com.brinerex.jiangtunguanjia.http;

import android.content.Intent;
import android.util.Log;

import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.JiangTunGuanJiaApplication;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.ToastUtil;
import com.brinerex.jiangtunguanjia.entity.BaseEntity;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.app.RequestInterceptListener;
import org.xutils.http.request.UriRequest;

public class CustomCallback<ResultType> implements org.xutils.common.Callback.CommonCallback<ResultType>, RequestInterceptListener {

    /**
     * Only the constructor sets this to false, and onSuccess only ever sets it to true, so it is
     * never cleared between results.
     */
    protected boolean isOk;
    /**
     * Starts empty, so an eight-character hash cannot match it until afterRequest stores a header.
     */
    protected String mac;

    public CustomCallback() {
        if (Constans.IS_DEBUG) {

        }
        isOk = false;
        mac = "";
    }

    @Override
    public void onSuccess(ResultType result) {
        try {
            if (result instanceof String) {
                Log.i("CustomCallback", "onSuccess0" + result.toString());
                // The status code sits inside a body object. A missing body or a non-integer code
                // throws and lands in the catch below.
                JSONObject jsonObject = new JSONObject(result.toString()).getJSONObject("body");
                if (jsonObject.getInt("code") == 100000) {
                    // response is accepted only when its salted MD5 prefix matches the "mac" header
                    String md5 = TCommmUtil.MD5(result + "MAC_SALT_PLACEHOLDER").substring(0, 8);
                    Log.i("CustomCallback", "md5 " + md5);
                    if (mac.equals(md5)) {
                        isOk = true;
                    }
                } else {
                    ToastUtil.getInstance().shortShow(jsonObject.getString("message"));
                }
            } else {
                // Results that are not strings must be BaseEntity instances carrying the raw text
                // in result. Any other type throws ClassCastException into the catch.
                BaseEntity baseEntity = (BaseEntity) result;
                Log.i("CustomCallback", "onSuccess0" + baseEntity.result);
                JSONObject jsonObject = new JSONObject(baseEntity.result).getJSONObject("body");
                if (jsonObject.getInt("code") == 100000) {
                    String md5 = TCommmUtil.MD5(baseEntity.result + "MAC_SALT_PLACEHOLDER").substring(0, 8);
                    Log.i("CustomCallback", "md5 " + md5);
                    if (mac.equals(md5)) {
                        isOk = true;
                    }
                } else {
                    ToastUtil.getInstance().shortShow(jsonObject.getString("message"));
                }
            }
        } catch (Exception e) {
            try {
                JSONObject jsonObject;
                if (result instanceof String) {
                    jsonObject = new JSONObject(result.toString());
                } else {
                    BaseEntity baseEntity = (BaseEntity) result;
                    jsonObject = new JSONObject(baseEntity.result);
                }
                Intent intent = new Intent();
                if (jsonObject != null) {
                    intent.putExtra("message", jsonObject.getString("message"));
                    intent.setAction("action.re_login");
                    JiangTunGuanJiaApplication.getInstance().sendBroadcast(intent);
                }
            } catch (Exception e1) {

            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.i("CustomCallback", "onError0");
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        Log.i("CustomCallback", "onCancelled0");
    }

    @Override
    public void onFinished() {
        Log.i("CustomCallback", "onFinished0");
    }

    @Override
    public void beforeRequest(UriRequest request) throws Throwable {
        Log.i("CustomCallback", "beforeRequest0");
    }

    /**
     * onSuccess compares against whatever mac holds at that moment, so it depends on this hook
     * running for the response first.
     */
    @Override
    public void afterRequest(UriRequest request) throws Throwable {
        if (request.getResponseCode() == 200) {
            mac = request.getResponseHeader("mac");
            Log.i("CustomCallback", "mac " + mac);
        }
    }
}
