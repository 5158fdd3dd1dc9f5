/*
 * Colors the detail screen's collapsing toolbar from a generated palette. The muted swatch, or
 * colorPrimary when there is none, becomes the content scrim, and a darker copy becomes the status
 * bar scrim.
 */
package ir.torvitra.google.search.image.activities;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;

import ir.torvitra.google.search.image.R;

class PaletteColorListener implements Palette.PaletteAsyncListener {
    final PaletteRequestListener parent;
    PaletteColorListener(PaletteRequestListener parent) {
        this.parent = parent;
    }
    @Override public void onGenerated(Palette palette) {
        int defaultColor = ContextCompat.getColor(parent.activity, R.color.colorPrimary);
        int mutedColor = palette.getMutedColor(defaultColor);
        final float[] hsv = new float[3];
        Color.colorToHSV(mutedColor, hsv);
        // darken the color for the status bar
        hsv[2] *= 0.8f;
        // Scaling only the HSV value keeps hue and saturation, so a value of 0.5 becomes 0.4.
        int colorDark = Color.HSVToColor(hsv);
        parent.activity.collapsingToolbar.setContentScrimColor(mutedColor);
        parent.activity.collapsingToolbar.setStatusBarScrimColor(colorDark);
    }
}
