/*
 * When run, it fills the activity's adapter from the activity's own loaders, with slider items
 * first and then the app list.
 */
package ir.torvitra.google.search.image.activities;

class AppListRefreshTask implements Runnable {

    final AppListActivity activity;

    AppListRefreshTask(AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.addSliderItems(activity.loadSliderList());
        activity.adapter.addItems(activity.loadAppList());
    }
}
