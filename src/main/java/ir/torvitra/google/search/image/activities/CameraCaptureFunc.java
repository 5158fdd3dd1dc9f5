/*
 * Runs after storage permission is granted. It names a new timestamped JPEG in the external files
 * directory, keeps that name on the activity, and starts the camera with request code 1888 so the
 * photo is written to that file.
 */
package ir.torvitra.google.search.image.activities;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.github.kayvannj.permission_utils.Func;

import java.io.File;

class CameraCaptureFunc extends Func {
    final StoragePermissionClickListener parent;
    CameraCaptureFunc(StoragePermissionClickListener parent) {
        this.parent = parent;
    }
    @Override protected void call() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        parent.activity.pendingFileName = "camera_" + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(parent.activity.getExternalFilesDir(null).toString(),parent.activity.pendingFileName)));
        parent.activity.startActivityForResult(cameraIntent, 1888);
    }
}
