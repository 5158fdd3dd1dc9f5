package ir.torvitra.google.search.image.activities;

import android.support.v7.graphics.Palette;

/**
 * Extracts a palette from the loaded image to colour AppDetailsActivity's toolbar.
 */
class PaletteRequestListener implements com.bumptech.glide.g.e<String, com.bumptech.glide.load.resource.a.b> {
    final AppDetailsActivity activity;
    PaletteRequestListener(AppDetailsActivity activity) {
        this.activity = activity;
    }
    @Override public boolean a(Exception e, String model, com.bumptech.glide.g.b.k<com.bumptech.glide.load.resource.a.b> target, boolean isFirstResource) {
        return false;
    }
    @Override public boolean a(com.bumptech.glide.load.resource.a.b resource, String model, com.bumptech.glide.g.b.k<com.bumptech.glide.load.resource.a.b> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // Palette generation runs asynchronously and delivers its colours to PaletteColorListener.
        // This method returns false at once.
        Palette.from(AppDetailsActivity.drawableToBitmap(resource)).generate(new PaletteColorListener(this));
        return false;
    }
}
