/*
 * On click, it asks for the activity's permission list through the permission helper. It wires up
 * the rationale, all-granted and any-denied callbacks, and each one gets this listener to reach
 * the activity.
 */
package ir.torvitra.google.search.image.activities;

import android.view.View;

import com.github.kayvannj.permission_utils.PermissionUtil;

class PermissionRequestClickListener implements View.OnClickListener {

    final ImageSearchActivity activity;

    PermissionRequestClickListener(ImageSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // The request that is returned is stored on the activity and uses request code 1.
        activity.permissionRequest = PermissionUtil.with(activity).request(activity.permissions)
                .onRational(new RationalPermissionFunc(this))
                .onAllGranted(new AllGrantedFunc(this))
                .onAnyDenied(new DeniedPermissionFunc(this))
                .ask(1);
    }
}
