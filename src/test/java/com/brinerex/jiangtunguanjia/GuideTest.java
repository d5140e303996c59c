/*
 * Drives the first-run guide screen by sending synthetic touches to its gallery and checking which
 * activity it starts next. Each tap is a down/up pair followed by draining the main looper, so
 * handlers posted by the tap have run before the asserts. The last page is reached by selecting
 * index 3 before tapping. The tests cover three cases: the plain route to login, which clears the
 * IS_FIRST flag; the logged-in route to the main screen; and the "help" launch, which only closes.
 */
package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.MyGallery;

import org.junit.Test;

/** The guide: four pages; a tap on the last one leaves it. */
public class GuideTest extends AppTestCase {

    /**
     * The up event comes 10 ms later and only (2,3) pixels away, so the gallery sees a tap rather
     * than a fling; idling the looper runs whatever the tap posted.
     */
    private static void tap(MyGallery gallery) {
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 52, 53, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Index 3 is the fourth and last page, matching the count of 4 asserted in the first test; the
     * idle lets the selection settle before a tap lands on it.
     */
    private static MyGallery lastPage(Gauied guide) {
        MyGallery gallery = guide.findViewById(R.id.gauied_gallery);
        gallery.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    @Test
    public void tapOnLastPageOpensLogin() {
        Gauied guide = start(Gauied.class);
        MyGallery gallery = guide.findViewById(R.id.gauied_gallery);
        assertEquals(4, gallery.getAdapter().getCount());
        // A tap on the first page does nothing.
        tap(gallery);
        assertNull(nextStarted(guide));
        assertFalse(guide.isFinishing());
        tap(lastPage(guide));
        assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The default passed is true, so this passes only if leaving the guide stored false under
        // IS_FIRST.
        assertFalse(Util.getConfigtValueByKey(Constans.IS_FIRST, true));
    }

    @Test
    public void tapWhenLoggedInOpensMainAndHelpOnlyCloses() {
        // Set before start so the guide sees the logged-in state when the last page is tapped.
        Util.setConfigValues(Constans.IS_LOGIN, true);
        Gauied guide = start(Gauied.class);
        tap(lastPage(guide));
        assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());

        // Same screen launched with the "help" extra: the tap must close it without starting
        // anything.
        Gauied help = start(Gauied.class, new Intent().putExtra("help", true));
        tap(lastPage(help));
        assertNull(nextStarted(help));
        assertTrue(help.isFinishing());
    }
}
