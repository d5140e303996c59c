/*
 * Checks the app's update prompt against the version record the back end holds. The back end's
 * download/latest answer copies versioncode and a download entry from that record, and each test
 * edits the record through backendHolds to choose its case. The first test makes one download fail
 * and a second succeed, then checks the progress dialog, the saved APK, the install intent and the
 * recorded process kill. The second test checks that cancel closes the prompt, that a higher
 * versioncode hides cancel and makes back finish the activity, and that an equal versionvalue
 * shows no prompt and leaves updateStatus at 0.
 */
package com.brinerex.jiangtunguanjia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brinerex.jiangtunguanjia.base.Util;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The update check against the stand-in's latest version (versionvalue 2, versioncode 1). */
public class UpdateTest extends AppTestCase {

    /**
     * Waits until the latest dialog shown has an OK button and returns it.
     */
    private static Dialog updateDialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Changes the version the stand-in holds. */
    private void setVersion(String key, int value) throws Exception {
        ((JsonObject) backendHolds("version")).addProperty(key, value);
    }

    @Test
    public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
        login("13800000001");
        // A download that fails closes its progress and says so.
        JsonObject version = (JsonObject) backendHolds("version");
        String path = version.get("path").getAsString();
        // Points the download at another path so the fetch fails; the original path is put back
        // once the failure toast has been seen.
        version.addProperty("path", "/files/missing.apk");
        start(MainActivity.class);
        updateDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "下载失败".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        version.addProperty("path", path);
        // Forgets the dialogs of the failed run, so the next wait cannot return one of them.
        ShadowDialog.reset();

        MainActivity main = start(MainActivity.class);
        Dialog dialog = updateDialog();
        assertEquals("1.0.1", ((TextView) dialog.findViewById(R.id.tv_dialog_tip)).getText().toString());
        // With versioncode at 1 the prompt offers cancel; the second test raises it to 2 and
        // cancel is hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        // Clears earlier kill records, so the final wasKilled check only sees a kill made after
        // this OK click.
        ShadowProcess.clearKilledProcesses();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());

        // The progress dialog is a new dialog shown after OK. The test waits for it to appear and
        // then to close, and its text must read 100% by then.
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog waiting = ShadowDialog.getLatestDialog();
        waitUntil(() -> !waiting.isShowing());
        assertEquals("100%", ((TextView) waiting.findViewById(R.id.tv_dialog_waiting_time)).getText().toString());
        File apk = Util.getDataFile("jtgj-2.apk");
        // The saved APK must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/jtgj-2.apk").toPath()), Files.readAllBytes(apk.toPath()));
        Intent install = nextStarted(main);
        // Other intents may be started first, so the loop reads on until the ACTION_VIEW one that
        // opens the installer.
        while (!Intent.ACTION_VIEW.equals(install.getAction())) {
            install = nextStarted(main);
        }
        // The installer receives a file URI of the saved APK's absolute path, together with the
        // package-archive MIME type.
        assertEquals("file://" + apk, install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Robolectric records the kill instead of ending the test's process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void laterClosesForcedUpdateLeavesOnBackEqualVersionShowsNothing() throws Exception {
        login("13800000001");
        start(MainActivity.class);
        Dialog later = updateDialog();
        later.findViewById(R.id.btn_cancel).performClick();
        assertFalse(later.isShowing());

        // versioncode 2 makes the prompt a forced update.
        setVersion("versioncode", 2);
        MainActivity forced = start(MainActivity.class);
        Dialog dialog = updateDialog();
        assertTrue(dialog != later);
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        // On a forced prompt, back does not close the dialog. It shows the must-upgrade toast and
        // finishes the activity.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("该版本非常重要，必须升级才能使用", lastToast());
        assertTrue(forced.isFinishing());

        // Lowering versionvalue to 1 leaves no newer version to offer. Setting updateStatus to -1
        // first means the wait below only ends once the check has run again and written 0.
        setVersion("versionvalue", 1);
        Util.setConfigValues("updateStatus", -1);
        // After the reset the latest dialog is null unless this run shows a new one, which the
        // final assertNull relies on.
        ShadowDialog.reset();
        start(MainActivity.class);
        waitUntil(() -> Util.getConfigtValueByKey("updateStatus", -1) == 0);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
