/*
 * Click listener that forwards every click to MainActivity.showSearchDialog.
 */
package ir.torvitra.google.search.image.activities;

import android.view.View;

/**
 * Delegates to showSearchDialog and holds no state of its own.
 */
class SearchDialogClickListener implements View.OnClickListener {
    final MainActivity activity;
    SearchDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }
    /**
     * The clicked view is never read, so one instance can serve several views.
     */
    @Override public void onClick(View v) {
        activity.showSearchDialog();
    }
}
