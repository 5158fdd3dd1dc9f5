/*
 * Handles the app list download. For any response or failure, the progress dialog is dismissed on
 * the UI thread. A successful, non-empty body is cached in preferences under "app_list_json", and
 * then the activity redisplays its cached list.
 */
package ir.torvitra.google.search.image.activities;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class AppListFetchCallback implements Callback {
    final AppListActivity activity;
    final ProgressDialog dialog;
    AppListFetchCallback(AppListActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(new DismissOnFailureTask(this));
    }
    @Override public void onResponse(Call call, Response response) throws IOException {
        // OkHttp calls this off the main thread, so the dismissal is posted to the UI thread
        // instead of run here.
        activity.runOnUiThread(new DismissOnResponseTask(this));
        Log.i("NOTIF","response received");
        if(response.isSuccessful()) {
            String body = response.body().string();
            // Error statuses and empty bodies leave the cached JSON as it was.
            if(!TextUtils.isEmpty(body)) {
                activity.preferences.edit().putString("app_list_json", body).apply();
                activity.showCachedList();
            }
        }
        response.close();
    }
}
