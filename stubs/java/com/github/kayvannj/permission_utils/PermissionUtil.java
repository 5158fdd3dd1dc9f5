// Stand-in for the permission helper library, which no registry serves: asks for runtime
// permissions through ActivityCompat and reports the answer to the callbacks it was given.
package com.github.kayvannj.permission_utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static PermissionObject with(Activity activity) {
        return new PermissionObject(activity);
    }

    public static class PermissionObject {
        private final Activity activity;

        PermissionObject(Activity activity) {
            this.activity = activity;
        }

        public PermissionRequestObject request(String... permissions) {
            return new PermissionRequestObject(activity, permissions);
        }
    }

    public static class PermissionRequestObject {
        private final Activity activity;
        private final String[] permissions;
        private int requestCode;
        private Func3 rational;
        private Func allGranted;
        private Func anyDenied;

        PermissionRequestObject(Activity activity, String[] permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public PermissionRequestObject onRational(Func3 rational) {
            this.rational = rational;
            return this;
        }

        public PermissionRequestObject onAllGranted(Func allGranted) {
            this.allGranted = allGranted;
            return this;
        }

        public PermissionRequestObject onAnyDenied(Func anyDenied) {
            this.anyDenied = anyDenied;
            return this;
        }

        /**
         * Calls onAllGranted at once when nothing is missing; otherwise shows the rationale for
         * each missing permission that needs one and asks for the missing ones.
         */
        public PermissionRequestObject ask(int requestCode) {
            this.requestCode = requestCode;
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                    if (rational != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        rational.call(permission);
                    }
                }
            }
            if (missing.isEmpty()) {
                if (allGranted != null) allGranted.call();
            } else {
                ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
            }
            return this;
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != this.requestCode) return;
            // A cancelled request comes back with no results and counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            Func callback = granted ? allGranted : anyDenied;
            if (callback != null) callback.call();
        }
    }
}
