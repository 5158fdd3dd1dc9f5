/*
 * Loads a downscaled copy of the blurred polygon background drawable, sampled to the target view's
 * size, and sets it as that view's image when run.
 */
package ir.torvitra.google.search.image.activities;

import android.graphics.Bitmap;
import android.widget.ImageView;

import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.utils.AppUtils;

class BlurBackgroundSetter implements Runnable{

    private final About about;
    private final ImageView imageView;
    BlurBackgroundSetter(About about, ImageView imageView)
    {
        this.about = about;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // The view's width and height are only nonzero after layout, so this should run once the
        // view has been measured; before that the requested size is zero.
        Bitmap bitmap = AppUtils.decodeSampledBitmapFromResource(about.getResources(), R.drawable.polygon_blur_bg_resize,
                imageView.getWidth(), imageView.getHeight());
        imageView.setImageBitmap(bitmap);
    }
}
