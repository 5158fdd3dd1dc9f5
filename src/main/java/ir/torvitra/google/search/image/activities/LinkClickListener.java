/*
 * When clicked, opens the stored URL with an ACTION_VIEW intent. The URL is parsed as it is, so it
 * must not be null.
 */
package ir.torvitra.google.search.image.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class LinkClickListener implements View.OnClickListener {
    final NotificationActivity activity;
    final String url;
    LinkClickListener(NotificationActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
    @Override public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
