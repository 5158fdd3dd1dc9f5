/*
 * When clicked, starts AppListActivity from the main screen without passing any extras.
 */
package ir.torvitra.google.search.image.activities;

import android.content.Intent;
import android.view.View;

class OpenAppListClickListener implements View.OnClickListener {
    final MainActivity activity;
    OpenAppListClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override public void onClick(View v) {
        activity.startActivity(new Intent(activity, AppListActivity.class));
    }
}
