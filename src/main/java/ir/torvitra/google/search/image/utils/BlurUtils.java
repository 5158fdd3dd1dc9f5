/*
 * Blurs in two passes over an ARGB pixel array. blur copies the bitmap's pixels, and a first
 * boxBlur averages along the rows into a buffer. A second boxBlur averages that buffer down the
 * columns back into the first array, which becomes a new ARGB_8888 bitmap; the source bitmap is
 * not modified.
 */
package ir.torvitra.google.search.image.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java with a box blur run across the rows and then down the columns.
 */
public class BlurUtils {

    public static Bitmap blur(Context context, Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Rows pass: steps is width, neighbours are 1 apart and rows are width apart.
        boxBlur(pixels, buffer, width, height, 1, width, radius);
        // Columns pass: the same routine with the roles swapped, so steps is height, neighbours
        // are width apart and columns are 1 apart.
        boxBlur(buffer, pixels, height, width, width, 1, radius);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along one direction: lines of
     * length steps, neighbours step apart, successive lines lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int steps, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < steps; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // Near an edge the window is cut, not padded, so count shrinks: with radius 2,
                // pixel 0 averages pixels 0 to 2 and divides by 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(steps - 1, i + radius); k++) {
                    int color = in[start + k * step];
                    // The unsigned shift keeps alpha in the range 0 to 255 even when the top bit
                    // is set.
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                    count++;
                }
                // Integer division rounds each channel down before the four are packed back into
                // one int.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }
}
