/*
 * Called by the permission helper when any requested permission is denied. It only shows a short
 * toast telling the user that the permissions must be granted to go on.
 */
package ir.torvitra.google.search.image.activities;

import android.widget.Toast;

import com.github.kayvannj.permission_utils.Func;

class DeniedPermissionFunc extends Func {

    final PermissionRequestClickListener parentListener;

    DeniedPermissionFunc(PermissionRequestClickListener listener) {
        parentListener = listener;
    }

    @Override
    protected void call() {
        // Tell the user the permissions are required
        Toast.makeText(parentListener.activity, "برای ادامه ی عملیات باید دسترسی های لازم داده شود", Toast.LENGTH_SHORT).show();
    }
}
