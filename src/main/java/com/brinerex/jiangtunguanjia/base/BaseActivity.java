/*
 * Builds every screen's content in code: a vertical LinearLayout with a PreTitleView on top and
 * the subclass layout below taking all the remaining height. After setContentView the screen
 * registers itself with the application if addActivity allows it, then calls init and then
 * getData, so getData can use the views bound in init. onDestroy hides any progress dialog,
 * unregisters the screen and runs clearData before the platform teardown. Subclasses supply the
 * layout and the three hooks, and may override the title, the status bar colour and registration.
 */
package com.brinerex.jiangtunguanjia.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.baseview.PreTitleView;

/**
 * Base screen: the layout from getLayoutID under a PreTitleView title bar, then init and getData;
 * clearData runs on destroy.
 */
public abstract class BaseActivity extends FragmentActivity implements PreTitleView.OnTitleClick {
    private PreTitleView titleView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(TCommmUtil.getColor(getTintResource()));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new PreTitleView(this);
        titleView.setOnTitleClick(this);
        String title = getTitleContentByStr();
        // The title is read once here; later changes go through getTitleView.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setTitleContent(title);
        }
        root.addView(titleView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Height 0 with weight 1 makes the content fill whatever height the title bar leaves.
        root.addView(View.inflate(this, getLayoutID(), null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (addActivity()) {
            JiangTunGuanJiaApplication.getInstance().addActivity(this);
        }
        // This order is required: getData runs after init.
        init();
        getData();
    }

    protected abstract int getLayoutID();

    protected abstract void init();

    protected abstract void getData();

    protected abstract void clearData();

    /** The title; null hides the title bar. */
    protected String getTitleContentByStr() {
        return null;
    }

    /** The status bar colour. */
    protected int getTintResource() {
        return R.color.c373b3e;
    }

    /** Whether JiangTunGuanJiaApplication.exitApps finishes this screen. */
    protected boolean addActivity() {
        return true;
    }

    public Context getContext() {
        return this;
    }

    public PreTitleView getTitleView() {
        return titleView;
    }

    public void showProgress() {
        // The dialog is created once and reused. It ignores touches outside it, but the back key
        // can still cancel it because cancelable is left at the Dialog default.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Skips showing while the screen is finishing, which would leak the dialog window; it also
        // avoids stacking a second show.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        // Safe to call when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void log(String msg) {
        Log.i(getClass().getSimpleName(), msg);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before teardown so the dialog window does not outlive the activity.
        hideProgress();
        // Called even when addActivity returned false, so screens that were never added also pass
        // through here.
        JiangTunGuanJiaApplication.getInstance().removeActivity(this);
        clearData();
        super.onDestroy();
    }

    @Override
    public void onTitleLeftClick(View v) {
        finish();
    }

    @Override
    public void onTitleRightClick(View v) {
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
    }
}
