/*
 * Hooks into a Glide image load on the detail screen. When the image is ready, it converts the
 * image to a bitmap and starts asynchronous palette generation, and PaletteColorListener applies
 * the result.
 */
package ir.torvitra.google.search.image.activities;

import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class PaletteRequestListener implements RequestListener<String, GlideDrawable> {
    final AppDetailsActivity activity;
    PaletteRequestListener(AppDetailsActivity activity) {
        this.activity = activity;
    }
    @Override public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        // Returning false leaves error handling to Glide.
        return false;
    }
    @Override public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        Palette.from(AppDetailsActivity.drawableToBitmap(resource)).generate(new PaletteColorListener(this));
        // Returning false lets Glide put the image into its target as usual.
        return false;
    }
}
