package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.Util;

import java.time.Duration;

import org.junit.Test;

/**
 * The app's start, from its launcher: `mvn test -Dtest=AppStartTest` prints each screen it
 * reaches.
 */
public class AppStartTest extends AppTestCase {

    /** Starts the launcher and returns the screen it opens after its 2 s wait. */
    private String launch() {
        AppStartActivity start = start(AppStartActivity.class);
        // The run-time permission request comes first.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(start).getAction());
        assertNull(nextStarted(start));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = nextStarted(start);
        String screen = next.getComponent().getShortClassName().replaceFirst("^\\.", "");
        System.out.println("screen: " + screen);
        return screen;
    }

    @Test
    public void firstRunOpensTheGuide() {
        assertEquals("Gauied", launch());
        assertFalse(Util.getConfigtValueByKey(Constans.IS_FIRST, true));
        assertEquals(32, Util.getConfigtValueByKey(Constans.OPEN_IDS).length());
    }

    @Test
    public void laterRunWithoutLoginOpensLogin() {
        Util.setConfigValues(Constans.IS_FIRST, false);
        assertEquals("LoginActivity", launch());
    }

    @Test
    public void laterRunWhenLoggedInOpensMain() {
        Util.setConfigValues(Constans.IS_FIRST, false);
        Util.setConfigValues(Constans.IS_LOGIN, true);
        assertEquals("MainActivity", launch());
    }
}
