/*
 * Static helpers that start the camera, the image picker or this app's system settings page. The
 * camera and picker helpers use startActivityForResult, so the result returns to the caller's
 * onActivityResult with the given request code. For the camera, the target file is passed as
 * EXTRA_OUTPUT, so the photo is written into that file and not returned in the result.
 * gotoPermission shows a NotifyDialog whose OK button opens the settings page.
 */
package com.brinerex.jiangtunguanjia.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.brinerex.jiangtunguanjia.dialog.NotifyDialog;

import java.io.File;

/**
 * Camera, album and permission-settings helpers.
 */
public class SystemUtil {

    private static Intent captureIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /** The camera writes its photo into file; the result comes back to the fragment. */
    public static void takePic(Fragment fragment, Activity activity, File file, int requestCode) {
        // activity is only checked, not used: the fragment starts the camera so the result returns
        // to the fragment. A null file or activity silently does nothing.
        if (file != null && activity != null) {
            fragment.startActivityForResult(captureIntent(file), requestCode);
        }
    }

    public static void takePic(Activity activity, File file, int requestCode) {
        // A null file silently does nothing.
        if (file != null) {
            activity.startActivityForResult(captureIntent(file), requestCode);
        }
    }

    public static void choosePic(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picks from shared external images; the chosen image comes back as the result Intent's
        // data URI.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Asks with tip whether to open the app's settings page to grant a permission. */
    public static NotifyDialog gotoPermission(final Activity activity, String tip) {
        NotifyDialog notifyDialog = new NotifyDialog(activity, "提示", tip, "取消", "去设置");
        notifyDialog.setNotifyDialogOnOkClick(new NotifyDialog.NotifyDialogOnOkClick() {
            @Override
            public void onCancelClick(NotifyDialog notifyDialog) {
                notifyDialog.dismissDialog();
            }

            @Override
            public void onOkClick(NotifyDialog notifyDialog) {
                notifyDialog.dismissDialog();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package: URI with this app's name opens its details page, where the user can
                // grant the permission.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        }).showDialog();
        // The dialog is already showing when returned; the caller may keep it to dismiss it later.
        return notifyDialog;
    }
}
