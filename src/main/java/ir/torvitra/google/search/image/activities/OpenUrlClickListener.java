/*
 * When clicked, opens the item's download URL with an ACTION_VIEW intent, so the system picks an
 * app that can handle that address.
 */
package ir.torvitra.google.search.image.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ir.torvitra.google.search.image.model.AppInfo;

class OpenUrlClickListener implements View.OnClickListener {
    final AppDetailsActivity activity;
    final AppInfo item;
    OpenUrlClickListener(AppDetailsActivity activity, AppInfo item) {
        this.activity = activity;
        this.item = item;
    }
    @Override public void onClick(View v) {
        // getDownloadUrl must return a non-null string because it is parsed directly.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(item.getDownloadUrl())));
    }
}
