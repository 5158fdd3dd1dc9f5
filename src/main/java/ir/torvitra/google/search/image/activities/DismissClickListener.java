/*
 * Closes the dialog it was built with when the view is clicked, and does nothing else.
 */
package ir.torvitra.google.search.image.activities;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;
    DismissClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override public void onClick(View v) {
        dialog.dismiss();
    }
}
