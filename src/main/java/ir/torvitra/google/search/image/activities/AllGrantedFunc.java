/*
 * Runs once the permission helper reports that all requested permissions were granted, and decides
 * whether the upload may start. It checks for a network connection, then whether the activity has
 * an image loaded, and calls uploadImage only when both hold. Each failed check sets search state
 * 3, stops and hides the progress view, and shows a centred alert. It then returns, so the upload
 * is not reached.
 */
package ir.torvitra.google.search.image.activities;

import android.view.Gravity;
import android.view.View;

import com.devspark.appmsg.AppMsg;
import com.github.kayvannj.permission_utils.Func;

import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.utils.AppUtils;

class AllGrantedFunc extends Func {

    /**
     * The click listener that created this callback, used here only to reach its activity.
     */
    final PermissionRequestClickListener parentListener;

    AllGrantedFunc(PermissionRequestClickListener listener) {
        parentListener = listener;
    }

    @Override
    protected void call() {

        final boolean hasConnection = AppUtils.isNetworkAvailable(parentListener.activity);
        if (!hasConnection) {

            parentListener.activity.setSearchState(3);

            parentListener.activity.progressView.stop();
            parentListener.activity.progressView.setVisibility(View.INVISIBLE);

            AppMsg appMsg = AppMsg.makeText(parentListener.activity, R.string.no_internet_connection_error, AppMsg.STYLE_ALERT);
            appMsg.setLayoutGravity(Gravity.CENTER);
            appMsg.show();

            return;
        }

        // This is checked after the connection test, so with neither a connection nor an image
        // only the connection alert appears.
        if (!parentListener.activity.imageLoaded) {

            parentListener.activity.setSearchState(3);

            parentListener.activity.progressView.stop();
            parentListener.activity.progressView.setVisibility(View.INVISIBLE);

            AppMsg appMsg = AppMsg.makeText(parentListener.activity, "تصویر انتخاب نشده است", AppMsg.STYLE_ALERT);
            appMsg.setLayoutGravity(Gravity.CENTER);
            appMsg.show();

            return;
        }

        parentListener.activity.uploadImage();
    }
}
