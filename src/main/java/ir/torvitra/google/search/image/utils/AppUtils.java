/*
 * Static helpers with no shared state. The three decode methods follow the same two-pass pattern.
 * First a bounds-only decode fills outWidth and outHeight. Then calculateInSampleSize turns those
 * and the requested size into a power-of-two step, and a second decode reads the pixels at that
 * step. setImageResource passes a view's current size to that pattern, while scaleBitmap resizes a
 * bitmap that is already decoded, using the screen density.
 */
package ir.torvitra.google.search.image.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for device facts, network state, bitmap decoding and formatting. The decoders
 * take a 0 width or height (a view before layout) as "no limit" and still return a bitmap.
 */
public class AppUtils {

    /**
     * Replaces the typeface behind one of Typeface's static defaults (e.g. "SERIF") with a font
     * from assets, so every view that uses that family gets it.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            // getDeclaredField throws for a name that Typeface lacks. That error, like a missing
            // asset, is only printed and leaves the default unchanged.
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            // The target is null because the field is static. Views created afterwards pick up the
            // new typeface, but views that already hold the old one keep it.
            field.set(null, typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCampaign() {
        return "bazaar";
    }

    public static int getVersionCode(Context context) {
        try {
            // 0 stands for "package not found".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The SIM operator as MCC and MNC in one number, e.g. 43235, or 0 when there is none.
     */
    public static int getOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and an empty operator string both give 0.
        String operator = manager == null ? null : manager.getSimOperator();
        try {
            return TextUtils.isEmpty(operator) ? 0 : Integer.parseInt(operator);
        } catch (NumberFormatException e) {
            // A string that is not all digits, or too long for an int, also maps to 0.
            return 0;
        }
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, which counts as
        // unavailable; a network that is still connecting also gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform dimen by name. getIdentifier returns 0 when it is absent, and then
        // the height is 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds rather than truncates: at density 1.5, 5 dp is 7.5 and becomes 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Besides meaning "no limit", this guard matters because with a side of 0 the loop below
        // would keep doubling until the int overflowed.
        if (reqWidth <= 0 || reqHeight <= 0) return inSampleSize;
        // Doubles for as long as one more halving still meets both limits. For example, a 4000 x
        // 3000 image requested at 1000 x 700 passes at 2 (2000 x 1500) and at 4 (1000 x 750), then
        // fails at 8 (500 x 375), so the result is 4.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap decodeBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the size is read into options and no pixels are
            // allocated. That pass uses up the stream, so a second stream is opened for the real
            // decode.
            options.inJustDecodeBounds = true;
            InputStream bounds = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(bounds, null, options);
            bounds.close();
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            InputStream stream = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // On the bounds pass the decode returns no bitmap; only the sizes written into options are
        // used.
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two passes as above, on a file path. A missing or unreadable file decodes to null
        // rather than throwing.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap so that its longer side is maxDp density-independent pixels.
     */
    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, int maxDp) {
        int max = dpToPx(context, maxDp);
        // scale can be above 1, so a small bitmap is enlarged. For example, maxDp 100 at density 2
        // is 200 px, so an 800 x 400 bitmap gets scale 0.25 and becomes 200 x 100.
        float scale = (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Math.max(1, ...) stops a very thin image from rounding one side down to 0, which
        // createScaledBitmap would reject.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Shows a drawable decoded at the view's current size.
     */
    public static void setImageResource(ImageView imageView, int resId) {
        // Before layout, getWidth and getHeight are 0, which calculateInSampleSize treats as no
        // limit, so the whole drawable is decoded.
        imageView.setImageBitmap(decodeSampledBitmapFromResource(imageView.getResources(), resId, imageView.getWidth(), imageView.getHeight()));
    }

    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }

    /**
     * date is in unix seconds. withTime adds the hour and minute.
     */
    public static String formatDate(long date, boolean withTime) {
        String pattern = withTime ? "yyyy/MM/dd HH:mm" : "yyyy/MM/dd";
        // The seconds become milliseconds as a long, so nothing overflows. The date is shown in
        // the device's default time zone, with Locale.US giving ASCII digits, and a new formatter
        // is made for each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(date * 1000));
    }

    public static String formatNumber(long number) {
        // Uses US grouping, so 1234567 becomes "1,234,567".
        return NumberFormat.getInstance(Locale.US).format(number);
    }
}
