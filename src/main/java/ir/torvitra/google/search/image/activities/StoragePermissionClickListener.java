/*
 * On click, asks for external storage write permission with request code 1. It starts camera
 * capture if the permission is granted or shows a denial toast if not, and it closes the dialog
 * without waiting for the answer.
 */
package ir.torvitra.google.search.image.activities;

import android.Manifest;
import android.app.Dialog;
import android.view.View;

import com.github.kayvannj.permission_utils.PermissionUtil;

class StoragePermissionClickListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;
    StoragePermissionClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override public void onClick(View v) {
        // The request object is kept on the activity.
        activity.permissionRequest = PermissionUtil.with(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).onAllGranted(new CameraCaptureFunc(this)).onAnyDenied(new PermissionDeniedFunc(this)).ask(1);
        dialog.dismiss();
    }
}
