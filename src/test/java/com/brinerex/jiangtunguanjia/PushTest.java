/*
 * Feeds JSON push payloads to PushManager under Robolectric, runs the GeTuiIntentServide starts
 * that each payload queues, then checks the posted notifications, the red-dot views, the dialog
 * and what each notification opens. The tests share the application's started-service queue and
 * the NotificationManager. Order matters: the start screen and a service run come before login, so
 * a client id is stored before login sends it.
 */
package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.patrol.PatrolRecordInfoActivity;
import com.brinerex.jiangtunguanjia.receiver.GeTuiIntentServide;
import com.igexin.sdk.PushManager;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Push messages through the push stand-in, from the app's start. */
public class PushTest extends AppTestCase {

    /** Runs each service start the push stand-in asked for through GeTuiIntentServide. */
    private static void runPushService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // onHandleIntent is protected, so reflection lets the test run the handler directly on the
        // test thread.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // Each getNextStartedService call removes one queued intent, so the loop drains the queue
        // and stops at null. Intents for other services are dropped unhandled.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (GeTuiIntentServide.class.getName().equals(i.getComponent().getClassName())) {
                // Each intent gets a freshly built and created service instance.
                handle.invoke(Robolectric.buildService(GeTuiIntentServide.class, i).create().get(), i);
            }
        }
    }

    /**
     * Without the service run that follows, the payload would only sit in the start queue and
     * nothing would be posted.
     */
    private static void push(String json) throws Exception {
        PushManager.getInstance().deliverPayload(RuntimeEnvironment.getApplication(), json.getBytes(StandardCharsets.UTF_8));
        runPushService();
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification posted so far. The tests do not rely on their order.
        return shadowOf(nm).getAllNotifications();
    }

    /** The app's start (which registers the push service), then the main screen. */
    private MainActivity startLoggedIn() throws Exception {
        Util.setConfigValues(Constans.IS_FIRST, false);
        start(AppStartActivity.class);
        // Handles the registration that the start screen queued, so the client id exists before
        // login reads it.
        runPushService();
        login("13800000001");
        return start(MainActivity.class);
    }

    @Test
    public void clientIdIsStoredAndSentWithLogin() throws Exception {
        start(AppStartActivity.class);
        runPushService();
        String clientId = Util.getConfigtValueByKey(Constans.CLIENT_ID);
        // The stored client id is expected to be exactly 32 characters.
        assertEquals(32, clientId.length());
        login("13800000001");
        // The stand-in keeps the client id the login was sent with.
        assertEquals(clientId, backendUser("u0001").get("clientid").getAsString());
    }

    @Test
    public void warningShowsRedDotsAndNotificationOpensTheRecord() throws Exception {
        MainActivity main = startLoggedIn();
        push("{\"type\":\"warning\",\"title\":\"江豚预警\",\"text\":\"附近发现江豚\",\"ids\":\"r123\"}");
        // The red dot may be set after the push handler returns, so the test polls for it before
        // checking the fragment's dot directly.
        waitUntil(() -> main.findViewById(R.id.main_me_red_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.meFragment.getView().findViewById(R.id.me_warn_red_view).getVisibility());
        Notification n = notifications().get(0);
        assertEquals("江豚预警", n.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent inside the PendingIntent shows which screen a tap opens and which
        // record id it carries.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PatrolRecordInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("r123", open.getStringExtra("ids"));

        // A second warning leaves the first notification on its own record (notifications are
        // numbered by the millisecond).
        Thread.sleep(5);
        push("{\"type\":\"warning\",\"title\":\"江豚预警\",\"text\":\"下游发现江豚\",\"ids\":\"r456\"}");
        assertEquals(2, notifications().size());
        for (Notification each : notifications()) {
            // Matches each notification to its expected id by its text, so the check holds
            // whatever order the list comes back in.
            String ids = each.extras.getString(Notification.EXTRA_TEXT).equals("附近发现江豚") ? "r123" : "r456";
            assertEquals(ids, shadowOf(each.contentIntent).getSavedIntent().getStringExtra("ids"));
        }
    }

    @Test
    public void loginPushEndsTheSessionAndPayloadWithoutTypeDoesNothing() throws Exception {
        startLoggedIn();
        push("{\"title\":\"无类型\",\"text\":\"x\"}");
        // Runs any queued main-thread work, so a late notification or dialog would show up before
        // the "nothing happened" checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
        // Passes when there is no dialog at all, or when the latest dialog lacks the title view
        // that the logout dialog uses.
        assertEquals(null, ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_edit_title));

        push("{\"type\":\"loginpush\",\"title\":\"下线通知\",\"text\":\"\",\"lastlogintime\":\"2024-05-01 10:00\",\"ostype\":\"iOS\"}");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_edit_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Built from the payload's lastlogintime and ostype. The payload's own text is empty.
        String message = "您的账号于2024-05-01 10:00在另一台iOS手机登录。若非本人操作，请联系客服4000-000-000";
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_dialog_edit_title)).getText().toString());
        Notification n = notifications().get(0);
        assertEquals("下线通知", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(message, n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the logout notification opens the start screen, not a record.
        assertEquals(AppStartActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(dialog.isShowing());
    }
}
