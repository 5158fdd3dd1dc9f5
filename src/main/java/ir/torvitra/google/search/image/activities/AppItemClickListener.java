/*
 * Opens the detail screen for a tapped app list row, using the adapter's view type to decide
 * whether the row can be opened.
 */
package ir.torvitra.google.search.image.activities;

import android.content.Intent;
import android.view.View;

import ir.torvitra.google.search.image.adapter.ItemClickListener;
import ir.torvitra.google.search.image.model.AppInfo;

class AppItemClickListener implements ItemClickListener {
    final AppListActivity activity;
    AppItemClickListener(AppListActivity activity) {
        this.activity = activity;
    }
    @Override public void onItemClick(View view, int position, AppInfo item) {
        // Rows of view type 1 are ignored; each other type starts AppDetailsActivity.
        if(activity.adapter.getItemViewType(position)!=1) {
            Intent appIntent = new Intent(activity,AppDetailsActivity.class);
            // AppInfo must be a type that Intent.putExtra accepts for this call to compile.
            appIntent.putExtra("item",item);
            activity.startActivity(appIntent);
        }
    }
}
