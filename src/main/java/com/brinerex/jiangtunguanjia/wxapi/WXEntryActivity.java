package com.brinerex.jiangtunguanjia.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * WeChat's callback screen. isShare is set by TCommmUtil.share while a share is under way.
 */
public class WXEntryActivity extends Activity {
    public static boolean isShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any callback ends the share flag, whatever its outcome, and the screen closes at once.
        isShare = false;
        finish();
    }
}
