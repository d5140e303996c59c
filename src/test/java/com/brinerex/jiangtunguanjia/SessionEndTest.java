/*
 * Gives MainActivity a logintoken that differs from the one the back end issued at login. Clicking
 * the history tab then brings up the app's offline dialog, which carries the back end's re-login
 * message. The first two tests check that OK and cancel each close that dialog, finish the
 * activity and clear the stored login, and that OK also leads on to LoginActivity with an
 * exitLogin flag. The third test checks on its own that BaseDialog passes a dismissal to a
 * listener set through the platform's setOnDismissListener.
 */
package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.content.Intent;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.dialog.BaseDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The stand-in refuses a stale logintoken: the main screen ends the session. */
public class SessionEndTest extends AppTestCase {

    /** Main screen of a user whose token the stand-in no longer takes; opens the history tab. */
    private static Dialog offlineDialog(MainActivity main) {
        main.findViewById(R.id.main_history_rl).performClick();
        // The wait needs the title view as well as a dialog, so a dialog shown without that view
        // does not end it and get returned.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_edit_title) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void staleTokenShowsOfflineDialogAndOkOpensLogin() {
        login("13800000001");
        // The back end's auth check finds the user through user_ids but compares the token with
        // the user's current one, so this value makes every authenticated call fail with the
        // re-login answer.
        Util.setConfigValues(Constans.LOGIN_TOKEN, "stale");
        MainActivity main = start(MainActivity.class);
        Dialog dialog = offlineDialog(main);
        // This is the message the back end's ReLogin refusal carries, shown as the dialog title.
        assertEquals("您的账号已在其他设备登录", ((TextView) dialog.findViewById(R.id.tv_dialog_edit_title)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        assertEquals("", Util.getConfigtValueByKey(Constans.UID));
        assertEquals("", Util.getConfigtValueByKey(Constans.LOGIN_TOKEN));
        assertFalse(Util.isLogin());
        Intent next = nextStarted(main);
        // Other activities may be started before the login screen, so the loop reads on until an
        // intent names LoginActivity and also carries exitLogin.
        while (!LoginActivity.class.getName().equals(next.getComponent().getClassName())
                || !next.hasExtra("exitLogin")) {
            next = nextStarted(main);
        }
        assertTrue(next.getBooleanExtra("exitLogin", false));
    }

    @Test
    public void cancelClearsTheConfigAndCloses() {
        login("13800000001");
        Util.setConfigValues(Constans.LOGIN_TOKEN, "stale");
        MainActivity main = start(MainActivity.class);
        Dialog dialog = offlineDialog(main);
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        // Cancel clears more than the ids: the stored mobile number is gone as well.
        assertEquals("", Util.getConfigtValueByKey(Constans.UMOBILE));
        assertFalse(Util.isLogin());
    }

    @Test
    public void dialogsTakeAPlatformDismissListener() {
        login("13800000001");
        MainActivity main = start(MainActivity.class);
        BaseDialog dialog = new BaseDialog(main);
        boolean[] dismissed = {false};
        dialog.setOnDismissListener(d -> dismissed[0] = true);
        dialog.show();
        dialog.dismiss();
        // The platform delivers a dismissal to its listener through a message on the main looper,
        // so the looper must run before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);
    }
}
