/*
 * Handles the open button of a notification dialog. It opens the link if there is one, dismisses
 * the dialog, and marks the notification as seen in the activity's preferences.
 */
package ir.torvitra.google.search.image.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

class NotificationOpenClickListener implements View.OnClickListener {
    final MainActivity activity;
    final String url;
    final Dialog dialog;
    final long notificationId;
    NotificationOpenClickListener(MainActivity activity, String url, Dialog dialog, long notificationId) {
        this.activity = activity;
        this.url = url;
        this.dialog = dialog;
        this.notificationId = notificationId;
    }
    @Override public void onClick(View v) {
        // TextUtils.isEmpty treats null as empty, so a notification without a link simply closes.
        if (!TextUtils.isEmpty(url))
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        dialog.dismiss();
        // The stored notification is removed and its id recorded even when no link was
        // opened.
        activity.prefs.edit().remove("notif_json").putLong("lastSeen", notificationId).apply();
    }
}
