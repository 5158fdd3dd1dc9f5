/*
 * Runs when any requested permission is denied. It shows a short toast with a fixed message, and
 * the camera is not started.
 */
package ir.torvitra.google.search.image.activities;

import android.widget.Toast;

import com.github.kayvannj.permission_utils.Func;

class PermissionDeniedFunc extends Func {
    final StoragePermissionClickListener parent;
    PermissionDeniedFunc(StoragePermissionClickListener parent) {
        this.parent = parent;
    }
    @Override protected void call() {
        Toast.makeText(parent.activity,"\u0628\u0631\u0627\u06cc \u0627\u062f\u0627\u0645\u0647 \u06cc \u0639\u0645\u0644\u06cc\u0627\u062a \u0628\u0627\u06cc\u062f \u062f\u0633\u062a\u0631\u0633\u06cc \u0647\u0627\u06cc \u0644\u0627\u0632\u0645 \u062f\u0627\u062f\u0647 \u0634\u0648\u062f",Toast.LENGTH_SHORT).show();
    }
}
