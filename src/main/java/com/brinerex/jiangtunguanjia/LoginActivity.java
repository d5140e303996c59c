/*
 * Checks the typed mobile number and password, posts them to appuser/login through xUtils and,
 * when the reply is accepted, stores the returned user's fields in config storage before leaving
 * this screen. init binds the two inputs and the button, and getData fills the mobile input from
 * the stored UMOBILE. onClick shows a progress dialog before the post, and onFinished hides it.
 * After a successful login the screen opens either the profile or the main screen, depending on
 * whether the user has a name, and then finishes itself.
 */
package com.brinerex.jiangtunguanjia;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brinerex.jiangtunguanjia.base.BaseActivity;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.ToastUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.entity.User;
import com.brinerex.jiangtunguanjia.http.CustomCallback;
import com.brinerex.jiangtunguanjia.http.MyRequestParams;
import com.brinerex.jiangtunguanjia.me.UserInfoActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.x;

/**
 * 登录: mobile and password are posted to appuser/login; the returned user is stored.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    EditText login_mobile_edt;
    EditText login_password_edt;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    protected String getTitleContentByStr() {
        return "登录";
    }

    @Override
    protected void init() {
        // The back arrow is hidden because BaseActivity's onTitleLeftClick would finish this
        // screen, and there is no screen to return to.
        getTitleView().setLeftImgVisiable(View.GONE);
        login_mobile_edt = (EditText) findViewById(R.id.login_mobile_edt);
        login_password_edt = (EditText) findViewById(R.id.login_password_edt);
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    protected void getData() {
        // Pre-fills the number saved by the last successful login, so a returning user only has to
        // type the password.
        login_mobile_edt.setText(Util.getConfigtValueByKey(Constans.UMOBILE));
    }

    @Override
    public void onClick(View v) {
        // Only the mobile is trimmed, so a password is sent exactly as typed, spaces included.
        String mobile = login_mobile_edt.getText().toString().trim();
        String password = login_password_edt.getText().toString();
        if (Util.isNull(mobile)) {
            ToastUtil.getInstance().shortShow("请输入手机号");
            return;
        }
        if (Util.isNull(password)) {
            ToastUtil.getInstance().shortShow("请输入密码");
            return;
        }
        // The map keys are the form field names the login endpoint receives; the map and path go
        // together into MyRequestParams.
        Map<String, String> maps = new HashMap<>();
        maps.put("mobile", mobile);
        maps.put("password", password);
        // xUtils calls onFinished after either onSuccess or onError, so this dialog is closed on
        // both paths.
        showProgress();
        x.http().post(new MyRequestParams("appuser/login", maps), new CustomCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Runs CustomCallback's own handling first; the branch below depends on its isOk
                // flag.
                super.onSuccess(result);
                try {
                    if (isOk) {
                        // The user is nested as body.result, and that value is parsed a second
                        // time by Gson into User; getString returns the JSON text whether result
                        // is an object or a string.
                        JSONObject body = new JSONObject(result).getJSONObject("body");
                        User user = new Gson().fromJson(body.getString("result"), User.class);
                        // A parse error above jumps to the catch before any of these writes, so
                        // nothing is stored and the screen stays open.
                        Util.setConfigValues(Constans.UID, user.ids);
                        Util.setConfigValues(Constans.LOGIN_TOKEN, user.logintoken);
                        Util.setConfigValues(Constans.UMOBILE, user.mobile);
                        Util.setConfigValues(Constans.UNAME, user.name);
                        Util.setConfigValues(Constans.USEX, user.sex);
                        Util.setConfigValues(Constans.UAVATAR, user.avatar);
                        Util.setConfigValues(Constans.IS_LOGIN, true);
                        // A user without a name fills in the profile first; it opens the main
                        // screen after saving.
                        if (Util.isNull(user.name)) {
                            Intent intent = new Intent(LoginActivity.this, UserInfoActivity.class);
                            intent.putExtra("from_login", true);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }
                        // Finishing removes the login screen from the back stack, so back from the
                        // next screen does not return here.
                        finish();
                    }
                } catch (Exception e) {
                    // A failure is only logged; the dialog still closes in onFinished, and the
                    // user stays here with no message.
                    log(e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.getInstance().shortShow();
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }

    @Override
    protected void clearData() {
    }
}
