/*
 * Handles a long press on an image by giving a short vibration and then launching the crop
 * library's screen for the held image.
 */
package ir.torvitra.google.search.image.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;

import com.soundcloud.android.crop.Crop;

import java.io.File;

class CropLongClickListener implements View.OnLongClickListener{

    private final ImageSearchActivity activity;
    private final Uri uri;
    CropLongClickListener(ImageSearchActivity activity, Uri uri)
    {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public boolean onLongClick(View view) {
        Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 100 milliseconds as feedback that the long press registered.
        vibrator.vibrate(100);

        // The crop output always goes to the same file at the external storage root, so each crop
        // overwrites the previous result.
        File tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        new Crop(uri).output(Uri.fromFile(tempFile))
                .start(activity);
        // Returning true consumes the long press, so no ordinary click is delivered afterwards.
        return true;
    }
}
