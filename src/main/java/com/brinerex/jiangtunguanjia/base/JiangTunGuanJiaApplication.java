/*
 * Sets up the process when it starts: it initialises xUtils and the Umeng share platform keys, and
 * publishes itself as a static singleton. It also keeps a static list of FragmentActivity
 * instances. Activities join with addActivity and leave with removeActivity, and exitApps finishes
 * every activity still in the list.
 */
package com.brinerex.jiangtunguanjia.base;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class JiangTunGuanJiaApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null for any code that runs before the
     * Application's onCreate.
     */
    protected static JiangTunGuanJiaApplication mInstance;
    private static List<FragmentActivity> listActivity;
    private static List<FragmentActivity> listFieldActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils的环境初始化
        x.Ext.init(this);
        x.Ext.setDebug(Constans.IS_DEBUG); //是否输出debug日志

        //微信  appid appsecret
        PlatformConfig.setWeixin(Constans.WX_APP_ID, Constans.WX_APP_SECRET);
        //QQ
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        mInstance = this;

        // Replaces any list that addActivity created lazily before onCreate ran, which drops those
        // earlier registrations.
        listActivity = new ArrayList<>();
    }

    public void addActivity(FragmentActivity activity) {
        // Creates the list on demand when called before onCreate. Both branches add the activity
        // without a duplicate check, so registering one activity twice stores it twice.
        if (listActivity == null) {
            listActivity = new ArrayList<>();
            listActivity.add(activity);
        } else {
            listActivity.add(activity);
        }
    }

    /** Called when a registered activity is destroyed, so the list holds only live ones. */
    public void removeActivity(FragmentActivity activity) {
        if (listActivity != null) {
            listActivity.remove(activity);
        }
    }

    /**
     * Finishes every registered activity.
     */
    public void exitApps(){
        if (listActivity == null || listActivity.size() == 0) return;
        // finish() does not remove entries from the list. An activity stays listed until
        // removeActivity is called for it.
        for (FragmentActivity activity : listActivity){
            activity.finish();
        }
    }

    public static JiangTunGuanJiaApplication getInstance() {
        return mInstance;
    }



}
