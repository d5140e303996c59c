package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.Util;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

/**
 * The app's start, from its launcher: `mvn test -Dtest=AppStartTest` prints each screen it
 * reaches.
 */
public class AppStartTest extends AppTestCase {

    /** Starts the launcher and returns the screen it opens once the open log is saved. */
    @SuppressWarnings("unchecked")
    private String launch() throws Exception {
        AppStartActivity start = start(AppStartActivity.class);
        // Waiting for this flag before reading openLogs keeps get(0) from running on a list that
        // may still be empty.
        waitUntil(() -> Util.getConfigtValueByKey(Constans.OPEN_LOG_SAVE, false));
        JsonObject log = ((List<JsonObject>) backendHolds("openLogs")).get(0);
        assertEquals(Util.getConfigtValueByKey(Constans.OPEN_IDS), log.getAsJsonObject("body").get("open_ids").getAsString());
        // The run-time permissions are asked too.
        Intent next = nextStarted(start);
        Intent other = nextStarted(start);
        // The two intents can come in either order; the one that is not the permission request is
        // the screen.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = other;
        } else {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", other.getAction());
        }
        // Example: ".LoginActivity" becomes "LoginActivity".
        String screen = next.getComponent().getShortClassName().replaceFirst("^\\.", "");
        System.out.println("screen: " + screen);
        // The 2 s timer that would also route finds the start done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A second started screen would make this fail.
        assertNull(nextStarted(start));
        return screen;
    }

    @Test
    public void firstRunOpensTheGuide() throws Exception {
        assertEquals("Gauied", launch());
        assertFalse(Util.getConfigtValueByKey(Constans.IS_FIRST, true));
        // The first run stores a 32-character open_ids.
        assertEquals(32, Util.getConfigtValueByKey(Constans.OPEN_IDS).length());
    }

    @Test
    public void laterRunWithoutLoginOpensLogin() throws Exception {
        // IS_FIRST false skips the guide, and IS_LOGIN keeps its default of false.
        Util.setConfigValues(Constans.IS_FIRST, false);
        assertEquals("LoginActivity", launch());
    }

    @Test
    public void laterRunWhenLoggedInOpensMain() throws Exception {
        Util.setConfigValues(Constans.IS_FIRST, false);
        Util.setConfigValues(Constans.IS_LOGIN, true);
        assertEquals("MainActivity", launch());
    }
}
