/*
 * Launches the Crop library's image picker from the activity, whose result comes back to that
 * activity, and then closes the dialog.
 */
package ir.torvitra.google.search.image.activities;

import android.app.Dialog;
import android.view.View;

import com.soundcloud.android.crop.Crop;

class PickImageClickListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;
    PickImageClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override public void onClick(View v) {
        Crop.pickImage(activity);
        dialog.dismiss();
    }
}
