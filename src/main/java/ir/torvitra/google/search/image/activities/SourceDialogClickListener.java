/*
 * Click listener that forwards every click to MainActivity.showSourceDialog.
 */
package ir.torvitra.google.search.image.activities;

import android.view.View;

/**
 * Delegates to showSourceDialog and holds only the activity.
 */
class SourceDialogClickListener implements View.OnClickListener {
    final MainActivity activity;
    SourceDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }
    /**
     * Any clicked view opens the same dialog, because the view argument is never read.
     */
    @Override public void onClick(View v) {
        activity.showSourceDialog();
    }
}
