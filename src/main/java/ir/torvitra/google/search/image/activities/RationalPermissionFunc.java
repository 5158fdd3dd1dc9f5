/*
 * Called by the permission helper for a permission that needs a rationale. It logs the permission
 * name under the tag "perm" and shows a short Persian toast explaining why that permission is
 * needed. Six permissions have messages. The two network-state permissions share one text, and so
 * do the two storage permissions.
 */
package ir.torvitra.google.search.image.activities;

import android.Manifest;
import android.util.Log;
import android.widget.Toast;

import com.github.kayvannj.permission_utils.Func3;

class RationalPermissionFunc extends Func3 {

    final PermissionRequestClickListener parentListener;

    RationalPermissionFunc(PermissionRequestClickListener listener) {
        parentListener = listener;
    }

    @Override
    protected void call(String permission) {
        // Show user the reason the permission is needed
        Log.i("perm", permission);

        // A switch on a String compares with equals, and the Manifest permission constants are
        // strings. An unlisted permission gets only the log line. A null permission would throw
        // NullPointerException here.
        switch (permission) {

            case Manifest.permission.READ_PHONE_STATE:
                // The message says this permission is used to identify the device.
                Toast.makeText(parentListener.activity, "این دسترسی برای احراز هویت دستگاه شما موردنیاز است", Toast.LENGTH_SHORT).show();
                break;

            // The message says the app works over the internet and needs this access to function.
            case Manifest.permission.INTERNET:
                Toast.makeText(parentListener.activity, "این برنامه بر بستر اینترنت فعالیت می کند و دسترسی به اینترنت برای عملکرد برنامه موردنیاز است.", Toast.LENGTH_SHORT).show();
                break;

            case Manifest.permission.ACCESS_NETWORK_STATE:
                Toast.makeText(parentListener.activity, "این مجوز برای بررسی وضعیت اتصال به اینترنت مورد نیاز است", Toast.LENGTH_SHORT).show();
                break;

            case Manifest.permission.ACCESS_WIFI_STATE:
                Toast.makeText(parentListener.activity, "این مجوز برای بررسی وضعیت اتصال به اینترنت مورد نیاز است", Toast.LENGTH_SHORT).show();
                break;

            // Both storage messages say the image must be stored temporarily on the device for the
            // search to run.
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                Toast.makeText(parentListener.activity, "برای انجام عمل جستجو، نیاز به ذخیره سازی موقت عکس در حافظه ی دستگاه است، این دسترسی باید فراهم شود", Toast.LENGTH_SHORT).show();
                break;

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                Toast.makeText(parentListener.activity, "برای انجام عمل جستجو، نیاز به ذخیره سازی موقت عکس در حافظه ی دستگاه است، این دسترسی باید فراهم شود", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
