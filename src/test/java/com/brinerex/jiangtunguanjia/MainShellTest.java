/*
 * Tests MainActivity's bottom bar and its handling of the back key. tab() clicks a bar entry and
 * then idles the main looper, so the pager page, the title and each entry's colour and icon have
 * all updated before the asserts run. The first test walks history, me and then patrol again,
 * checking the pager index, the title text or visibility, the text colours and each entry's
 * drawableTop resource. The second test starts a patrol and presses back twice: the first press
 * only warns, and the second saves the track and finishes; the wake lock is released only when the
 * screen is destroyed.
 */
package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.TCommmUtil;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.NoScrollViewPager;
import com.brinerex.jiangtunguanjia.entity.Patrol;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** The main screen's tabs and its back key. */
public class MainShellTest extends AppTestCase {

    /**
     * Idling the main looper runs the work the click posted; without it, the page switch and the
     * bar styling could still be pending when the asserts run.
     */
    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bottom bar icon (drawableTop) of a tab's text. */
    private static int icon(TextView tab) {
        // getCompoundDrawables returns left, top, right and bottom, so index 1 is the top icon.
        // Its shadow reports the resource id it was created from, which is how the selected (_nor)
        // and unselected (_can) icons are told apart.
        return shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void bottomBarSwitchesTheTabs() {
        login("13800000001");
        MainActivity main = start(MainActivity.class);
        NoScrollViewPager pager = main.findViewById(R.id.main_viewpager);
        TextView title = main.getTitleView().findViewById(R.id.middle_txt);
        TextView patrol = main.findViewById(R.id.main_patrol_txt);
        TextView history = main.findViewById(R.id.main_history_txt);
        TextView me = main.findViewById(R.id.main_me_txt);
        // The me fragment is already attached after setup, before its tab has ever been shown.
        assertTrue(main.getSupportFragmentManager().getFragments().contains(main.meFragment));
        assertEquals("江豚巡护", title.getText().toString());

        tab(main, R.id.main_history_rl);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("巡护历史", title.getText().toString());
        assertEquals(TCommmUtil.getColor(R.color.c373b3e), history.getCurrentTextColor());
        assertEquals(TCommmUtil.getColor(R.color.gray_9), patrol.getCurrentTextColor());
        assertEquals(R.drawable.bar_button_ls_nor, icon(history));
        assertEquals(R.drawable.bar_button_xh_can, icon(patrol));

        tab(main, R.id.main_me_rl);
        assertEquals(2, pager.getCurrentItem());
        // The me tab hides the whole title bar instead of changing its text, so going back to the
        // patrol tab has to make it visible again.
        assertEquals(View.GONE, main.getTitleView().getVisibility());
        assertEquals(TCommmUtil.getColor(R.color.c373b3e), me.getCurrentTextColor());
        assertEquals(R.drawable.bar_button_wd_nor, icon(me));

        tab(main, R.id.main_patrol_rl);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.getTitleView().getVisibility());
        assertEquals("江豚巡护", title.getText().toString());
        assertEquals(R.drawable.bar_button_xh_nor, icon(patrol));
        assertEquals(R.drawable.bar_button_ls_can, icon(history));
    }

    @Test
    public void backTwiceSavesTheRunningPatrolAndExits() throws Exception {
        login("13800000001");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider has to be enabled, otherwise the start button shows a GPS prompt and no
        // patrol begins.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The controller is kept so that the pause, stop and destroy steps at the end can run on
        // the same screen.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.findViewById(R.id.patrol_start_img).performClick();
        // One second of the patrol: the chronometer's tick takes the first track point.
        main.patrolFragment.onChronometerTick(main.patrolFragment.chronometer);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(main.isFinishing());
        // After the first press the patrol row exists, but its path has not been written yet.
        assertEquals(null, Util.getDbManager().selector(Patrol.class).findFirst().path);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        Patrol row = Util.getDbManager().selector(Patrol.class).findFirst();
        // The second press saves the track as [lng, lat] pairs and leaves stoptime empty, which
        // keeps the patrol marked as unfinished. OPEN_IDS is cleared as well.
        assertEquals("[[114.40877,30.50375]]", row.path);
        assertEquals("", row.stoptime);
        assertEquals("", Util.getConfigtValueByKey(Constans.OPEN_IDS));

        // Gone, the screen lets go of the screen lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Finishing alone does not release the wake lock the running patrol took; only the destroy
        // step does.
        screen.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
