/*
 * Tests ImageSearchActivity opened with images copied from the app's res/drawable (bg_adver1.png
 * at 320x120, blur_notif_bg_dark.png at 180x320). They cover the upload through permission and
 * callback, cropping, the image sources, failures and the state icons. search() answers the
 * permission request directly. response() builds the upload's reply, so SearchResponseCallback can
 * be driven without a network. icon() reads the target layer of the search icon's transition to
 * learn which state is shown.
 */
package ir.torvitra.google.search.image.activities;

import static ir.torvitra.google.search.image.TestSupport.app;
import static ir.torvitra.google.search.image.TestSupport.nextStarted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.soundcloud.android.crop.CropImageActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.TestSupport;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageSearchActivityTest {

    static File image(File dir, String name, String res) throws IOException {
        File f = new File(dir, name);
        // The path is relative to the working directory, so the tests expect to run from the
        // module root.
        Files.write(f.toPath(), Files.readAllBytes(Paths.get("src/main/res/drawable", res)));
        return f;
    }

    /** The screen opened with a 320x120 image file in the extra. */
    static ImageSearchActivity open() throws IOException {
        return open(new Intent(app(), ImageSearchActivity.class).putExtra("ir.torvitra.intent.key.imageUri",
                Uri.fromFile(image(app().getFilesDir(), "a.png", "bg_adver1.png"))));
    }

    static ImageSearchActivity open(Intent i) {
        return Robolectric.buildActivity(ImageSearchActivity.class, i).setup().get();
    }

    static Bitmap shown(Activity a, int id) {
        // Assumes the view holds a BitmapDrawable; anything else fails with a ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    static int icon(ImageSearchActivity a) {
        // Layer 1 of the transition is the icon being switched to; getCreatedFromResId identifies
        // it by resource.
        TransitionDrawable t = (TransitionDrawable) a.searchIcon.getDrawable();
        return shadowOf(((BitmapDrawable) t.getDrawable(1)).getBitmap()).getCreatedFromResId();
    }

    static boolean shows(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds a dialog or message by its text in the window's views, without knowing its view
        // id.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Installs a browser for https views; the phone then refuses intents no app answers. */
    static void browser(String pkg) throws Exception {
        ComponentName c = new ComponentName(pkg, pkg + ".Browser");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("https");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, f);
        // With checkActivities on, starting an intent no registered activity can handle throws, so
        // the target browser package counts as missing while any https browser is available.
        shadowOf(app()).checkActivities(true);
    }

    /** Presses search; the phone answers the storage request. */
    static void search(ImageSearchActivity a, boolean grant) {
        // Grants these up front so the only prompt left is the storage one this helper answers.
        TestSupport.grant(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.VIBRATE, Manifest.permission.INTERNET);
        a.searchButton.performClick();
        assertNotNull(nextStarted()); // the permission dialog
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (grant) TestSupport.grant(r.requestedPermissions);
        // Calls the result callback directly with 0 for granted or -1 for denied.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{grant ? 0 : -1});
    }

    /** An answer as the upload's ProgressInterceptor hands it on. */
    static Response response(int code, String body) {
        // Wraps the body as the progress interceptor would, so the callback reads it through
        // ProgressResponseBody.
        return new Response.Builder().request(new Request.Builder().url("http://search.example/app/index.php").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("-")
                .body(new ProgressResponseBody(ResponseBody.create(MediaType.parse("application/json"), body), new ProgressListenerImpl(null))).build();
    }

    @Test
    public void opensImageWithBlurredBackdrop() throws Exception {
        ImageSearchActivity a = open();
        // The image is shown at its native 320x120.
        assertEquals(320, shown(a, R.id.image_search).getWidth());
        assertEquals(120, shown(a, R.id.image_search).getHeight());
        // The blurred backdrop is 100 dp wide, i.e. density × 100 pixels, with a tolerance of 1.
        assertEquals(a.getResources().getDisplayMetrics().density * 100, shown(a, R.id.blur_image).getWidth(), 1);
    }

    @Test
    public void searchUploadsImageAndOpensChrome() throws Exception {
        ImageSearchActivity a = open();
        search(a, true);
        // Right after the press the icon is in the searching state; the upload then runs in the
        // background until the browser intent is started.
        assertEquals(R.drawable.searching_icon, icon(a));
        Intent[] chrome = new Intent[1];
        TestSupport.waitFor("chrome", () -> (chrome[0] = nextStarted()) != null);
        assertEquals("com.android.chrome", chrome[0].getPackage());
        String url = chrome[0].getData().getQueryParameter("image_url");
        // The search URL carries the uploaded file's address as image_url, which the test
        // downloads.
        assertTrue(chrome[0].getDataString().startsWith("https://www.google.com.sg/searchbyimage?image_url=" + url + "&"));
        byte[] stored = new URL(url).openStream().readAllBytes();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(stored, 0, stored.length, o);
        // 0xD8 in the second byte follows the JPEG start marker; the full 320 width shows the
        // image was uploaded without scaling.
        assertEquals((byte) 0xD8, stored[1]); // a JPEG of the shown image
        assertEquals(320, o.outWidth);
        assertEquals(R.drawable.correct_search_icon, icon(a));
        assertTrue(a.searchButton.isEnabled());
    }

    @Test
    public void longPressCropsAndShowsTheCroppedImage() throws Exception {
        ImageSearchActivity a = open();
        // A long press vibrates for 100 ms and starts the crop screen for the current imageUri,
        // with temp.jpg in external storage as its output.
        assertTrue(a.findViewById(R.id.image_search).performLongClick());
        assertEquals(100, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(a.imageUri, crop.getData());
        Uri out = crop.getParcelableExtra("output");
        // Writes the 180x320 image to that output path, acting as the crop result, before the
        // result is returned.
        assertEquals(Uri.fromFile(image(Environment.getExternalStorageDirectory(), "temp.jpg", "blur_notif_bg_dark.png")), out);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", out));
        assertEquals(180, shown(a, R.id.image_search).getWidth());
        assertEquals(320, shown(a, R.id.image_search).getHeight());
        assertEquals(out, a.imageUri); // the image a search uploads
    }

    @Test
    public void noImageClosesSharedImageLoadsExtraWins() throws Exception {
        // Without an image the screen finishes with a toast.
        assertTrue(open(new Intent(app(), ImageSearchActivity.class)).isFinishing());
        assertEquals("تصویری برای جستجو یافت نشد.", ShadowToast.getTextOfLatestToast());
        Uri shared = Uri.parse("content://gallery.example/images/7");
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/blur_notif_bg_dark.png"));
        // A shared content Uri is read through the content resolver, so the 180-wide image is
        // shown.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(shared, () -> new ByteArrayInputStream(png));
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app(), ImageSearchActivity.class)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, shared);
        assertEquals(180, shown(open(send), R.id.image_search).getWidth());
        // Once the imageUri extra is added too, it wins over EXTRA_STREAM and the 320-wide image
        // is shown.
        send.putExtras(open().getIntent());
        assertEquals(320, shown(open(send), R.id.image_search).getWidth());
    }

    @Test
    public void checksAlertAndFail() throws Exception {
        Intent i = open().getIntent();
        // pressed before the first layout has loaded the image
        ImageSearchActivity a = Robolectric.buildActivity(ImageSearchActivity.class, i).create().start().resume().get();
        search(a, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(a, "تصویر انتخاب نشده است"));
        assertEquals(R.drawable.faild_search_icon, icon(a));

        a = open(i);
        // With no active network, pressing search shows the connection error and the failed icon.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.searchButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(a, a.getString(R.string.no_internet_connection_error)));
        assertEquals(R.drawable.faild_search_icon, icon(a));
    }

    @Test
    public void deniedPermissionToastsAndDoesNotUpload() throws Exception {
        ImageSearchActivity a = open();
        search(a, false);
        // A denied answer shows a toast, never changes the icon state, and leaves the button
        // usable.
        assertEquals("برای ادامه ی عملیات باید دسترسی های لازم داده شود", ShadowToast.getTextOfLatestToast());
        assertFalse(a.searchIcon.getDrawable() instanceof TransitionDrawable);
        assertTrue(a.searchButton.isEnabled());
    }

    @Test
    public void failuresGiveFailedState() throws Exception {
        ImageSearchActivity a = open();
        SearchResponseCallback c = new SearchResponseCallback(a);
        // Covers HTTP 500, error:true, non-JSON, an empty body, and a network failure (null).
        for (String body : new String[]{"500", "{\"error\":true}", "<html>", "", null}) {
            // Each round starts as an in-flight search with the button disabled; every outcome
            // must give the failed icon and enable the button again.
            a.setSearchState(2);
            a.searchButton.setEnabled(false);
            if (body == null) c.onFailure(null, new IOException());
            else c.onResponse(null, response(body.equals("500") ? 500 : 200, body));
            assertEquals(R.drawable.faild_search_icon, icon(a));
            assertTrue(a.searchButton.isEnabled());
        }
        assertNull(nextStarted());
    }

    @Test
    public void chromeMissingDialogOffersStoreAndAnyBrowser() throws Exception {
        // An https browser is installed but not the package the search opens, so a successful
        // reply shows a dialog instead.
        browser("com.example.browser");
        ImageSearchActivity a = open();
        String file = "http://search.example/app/uploads/x.jpg";
        String[] opened = new String[2];
        for (int b = 0; b < 2; b++) {
            new SearchResponseCallback(a).onResponse(null, response(200, "{\"error\":false,\"file_path\":\"" + file + "\"}"));
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // The positive button opens the store page for the missing browser; the negative opens
            // the search in any browser, with image_url set to the returned file_path.
            d.getButton(b == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent i = nextStarted();
            assertNull(i.getPackage());
            opened[b] = i.getDataString();
        }
        assertEquals("https://cafebazaar.ir/app/com.android.chrome/?l=fa", opened[0]);
        assertEquals(file, Uri.parse(opened[1]).getQueryParameter("image_url"));
    }

    @Test
    public void stateIcons() throws Exception {
        ImageSearchActivity a = open();
        int[] icons = {R.drawable.search_icon2, R.drawable.searching_icon, R.drawable.faild_search_icon,
                R.drawable.correct_search_icon, R.drawable.inactive_search_icon2};
        // States 1 to 5 map to the icons in order, and the progress view is visible only in state
        // 2; states 3 and 4 return to search_icon2 after 1500 ms.
        for (int s = 1; s <= 5; s++) {
            a.setSearchState(s);
            assertEquals(icons[s - 1], icon(a));
            assertEquals(s == 2, a.progressView.getVisibility() == View.VISIBLE);
            if (s == 3 || s == 4) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
                assertEquals(R.drawable.search_icon2, icon(a));
            }
        }
        a.setSearchState(3);
        a.setSearchState(2); // a new state cancels the pending reset
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(R.drawable.searching_icon, icon(a));
    }
}
