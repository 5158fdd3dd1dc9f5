/*
 * Runs the home screen: it builds an auto-advancing image slideshow from the slider JSON returned
 * by App, or from four built-in slides, and wires the main buttons to listeners that open the
 * search and source dialogs. It may show a one-off notification dialog from the JSON saved in
 * preferences under "notif_json". Images picked from the gallery or taken with the camera come
 * back through onActivityResult and are handed to ImageSearchActivity. Slideshow state is shared
 * with the lifecycle: onCreate starts it, onPause stops it, and onResume restarts it on every
 * resume except the first.
 */
package ir.torvitra.google.search.image.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.kayvannj.permission_utils.PermissionUtil;
import com.parse.ParseAnalytics;
import com.soundcloud.android.crop.Crop;
import com.viewpagerindicator.LinePageIndicator;

import ir.adad.client.Adad;
import ir.torvitra.google.search.image.App;
import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.adapter.ImagePagerAdapter;
import ir.torvitra.google.search.image.model.ImageItem;
import ir.torvitra.google.search.image.utils.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Counts slideshow advances since the last reset. advanceSlide wraps it back to 0 when it
     * reaches the slide count, so it does not track the page index.
     */
    int currentSlide = 0;
    /**
     * Holds ImageItem entries; its size is the wrap point advanceSlide uses for the counter.
     */
    private List slides;
    private ViewPager slider;
    /**
     * Starts true so the first onResume, which follows onCreate, does not start the slideshow a
     * second time.
     */
    boolean resumed = true;
    int slideIntervalMs = 7000;
    private boolean busy = false;
    Handler sliderHandler;
    SharedPreferences prefs;

    /**
     * The same instance is both run by startSlideshow and removed from sliderHandler by
     * stopSlideshow; removeCallbacks matches by identity, so replacing this field would leave
     * earlier posts running.
     */
    Runnable slideRunnable = new SlideshowTask(this);

    PermissionUtil.PermissionRequestObject permissionRequest;

    int imageResIds[] = {
            R.drawable.img1,
            R.drawable.img2,
            R.drawable.img3,
            R.drawable.img4,
    };

    /**
     * Name of the file expected from the camera; onActivityResult looks for exactly this name in
     * the app's external files directory.
     */
    String pendingFileName;
    ImageView historyImages[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad client is initialized with the application context before the interstitial is
        // prepared here and shown at the end of onCreate.
        Adad.initialize(getApplicationContext());

        Adad.prepareInterstitialAd();
        setContentView(R.layout.activity_main2);

        Toolbar myToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // Lets content draw under the now transparent status bar; the toolbar then gets top
            // padding equal to the status bar height so its items are not covered.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            myToolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);

        }
        ParseAnalytics.trackAppOpenedInBackground(null);
        prefs = App.getPrefs();
        boolean first = prefs.getBoolean("first_time_visit", true);

        if (first) {
            // The flag is stored as false before the intro starts, so the intro appears only on
            // the first launch.
            prefs.edit().putBoolean("first_time_visit", false).apply();
            startActivity(new Intent(this, IntroActivity.class));
        }

        slider = findViewById(R.id.slider);
        slides = new ArrayList<ImageItem>();

        JSONArray jsonArray = App.getSlider();
        int length = jsonArray.length();

        if (length > 0) {
            // At most four slider entries are used; with six entries, only the first four become
            // slides, with ids 1 to 4.
            if (length > 4) {
                length = 4;
            }
            for (int i = 0; i < length; i++) {
                ImageItem imageItem = new ImageItem();
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    imageItem.setId(i + 1);
                    // Image source priority is resourceImage, then remoteImageUrl, then the
                    // drawable named "slider_" plus the 1-based index. An empty resourceImage
                    // leaves the resource unset, and getIdentifier returns 0 for a name it cannot
                    // find.
                    if (object.has("resourceImage")) {
                        String resourceName = object.getString("resourceImage");
                        if (!TextUtils.isEmpty(resourceName)) {
                            imageItem.setResourceId(getResources().getIdentifier(resourceName, "drawable", getPackageName()));
                        }
                    } else if (object.has("remoteImageUrl")) {
                        imageItem.setRemoteImageUrl(object.getString("remoteImageUrl"));
                    } else {
                        imageItem.setResourceId(getResources().getIdentifier("slider_" + (i + 1), "drawable", getPackageName()));
                    }
                    if (object.has("uri")) {
                        imageItem.setUri(object.getString("uri"));
                    }
                    if (object.has("title")) {
                        imageItem.setTitle(object.getString("title"));
                    }
                    if (object.has("description")) {
                        imageItem.setDescription(object.getString("description"));
                    }
                } catch (JSONException e) {
                    imageItem.setId(i + 1);
                    imageItem.setResourceId(getResources().getIdentifier("slider_" + (i + 1), "drawable", getPackageName()));
                }
                slides.add(imageItem);
            }

        } else {
            // Used only when the slider JSON array is empty.
            slides.add(new ImageItem(1, "one", "this id one", R.drawable.slider_1));
            slides.add(new ImageItem(2, "two", "this id two", R.drawable.slider_2));
            slides.add(new ImageItem(3, "three", "this id three", R.drawable.slider_3));
            slides.add(new ImageItem(4, "three", "this id three", R.drawable.slider_4));
        }

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, getSupportFragmentManager(), slides);
        // Keeps up to four pages on each side alive, so none of the slides is rebuilt while the
        // slideshow cycles.
        slider.setOffscreenPageLimit(4);
        slider.setAdapter(adapter);
        LinePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(slider);

        final float density = getResources().getDisplayMetrics().density;

        indicator.setSelectedColor(0x88FF0000);
        indicator.setUnselectedColor(0xFF888888);
        indicator.setStrokeWidth(4 * density);
        indicator.setLineWidth(30 * density);

        initHistoryImages();

        int slideCount = slider.getAdapter().getCount();
        if (slideCount > 0) {
            // sliderHandler is created only here, before startSlideshow, because stopSlideshow
            // relies on it.
            sliderHandler = new Handler();
            startSlideshow();
        }
        findViewById(R.id.btn_go_ask).setOnClickListener(new SearchDialogClickListener(this));
        findViewById(R.id.btn_go_apps).setOnClickListener(new OpenAppListClickListener(this));
        findViewById(R.id.llBtnSelectSource).setOnClickListener(new SourceDialogClickListener(this));

        showNotification(prefs.getString("notif_json", null));


        // Cache cleanup runs on its own thread, off the UI thread.
        new Thread(new CacheCleanupTask(this)).start();

        Adad.showInterstitialAd(this);
    }

    private void initHistoryImages() {
        historyImages = new ImageView[]{
                findViewById(R.id.img_history_1),
                findViewById(R.id.img_history_2),
                findViewById(R.id.img_history_3),
                findViewById(R.id.img_history_4)
        };
    }

    private void startBackgroundWork()
    {
        // The background task gets a handler bound to the main looper, so anything it posts runs
        // on the UI thread. This method runs on every onResume.
        Handler handler = new Handler(getMainLooper());
        new Thread(new ThumbnailLoadTask(this, handler)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // image picked from the gallery
            if (requestCode == Crop.REQUEST_PICK) {

                InputStream inputStream = null;
                try {
                    // The picked content is copied into the app's external files directory as
                    // "gallery_" plus the current time in milliseconds plus ".jpg". The search
                    // itself is then opened with the original content URI.
                    File tempFile = new File(getExternalFilesDir(null).toString(), "gallery_" + System.currentTimeMillis() + ".jpg");
                    inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    try {
                        // The inner finally closes the output file even if a read fails. Copy
                        // failures are only logged and do not stop the search from opening.
                        try {
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, bytesRead);
                            }
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The input stream is closed here whether or not the file could be created.
                    if (inputStream != null) try {
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                openImageSearch(data.getData());

            // photo taken with the camera
            } else if (requestCode == 1888) {
                // Scans the files directory for the name stored in pendingFileName and opens the
                // first match, then returns. If nothing matches, or pendingFileName is null, no
                // search is started.
                File dir = new File(getExternalFilesDir(null).toString());
                File[] files = dir.listFiles();
                for (File file : files) {
                    long ms = System.currentTimeMillis() - file.lastModified();
                    Log.i("file", "Name: " + file.getName() + ", LastModified: " + file.lastModified() + ", diff: " + ms);
                    String fileName = file.getName();
                    if (fileName.equals(pendingFileName)) {
                        openImageSearch(Uri.fromFile(file));

                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to the pending request object, which must already have been assigned
        // by whoever asked for the permission.
        permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openImageSearch(Uri imageUri) {
        Intent intent = new Intent(this, ImageSearchActivity.class);
        // The image URI travels as an extra under this key, so a receiving screen must read it
        // with the same key.
        intent.putExtra("ir.torvitra.intent.key.imageUri", imageUri);
        startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(String json) {
        // Shows the dialog only if the JSON has an id greater than the stored "lastSeen", any
        // "validity" date has not passed, any "to" list contains this device's operator value, and
        // any version condition holds. Each failed check returns without showing anything.
        if (TextUtils.isEmpty(json)) {
            Log.i("NOTIF", "json is null");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.has("id")) {
                return;
            }
            long id = jsonObject.getLong("id");
            long lastSeen = prefs.getLong("lastSeen", 0);
            if (id <= lastSeen) {
                Log.i("notif", "already seen this");
                return;
            }
            String dialogTitle = jsonObject.getString("title");
            String dialogText = jsonObject.getString("text");
            String link = jsonObject.has("action") ? jsonObject.getString("action") : null;
            String linkTitle = jsonObject.has("actionTitle") ? jsonObject.getString("actionTitle") : null;
            String validity = jsonObject.has("validity") ? jsonObject.getString("validity") : "";
            String operators = jsonObject.has("to") ? jsonObject.getJSONArray("to").toString() : "";
            JSONObject version = jsonObject.has("version") ? jsonObject.getJSONObject("version") : null;
            final boolean persist = jsonObject.has("persist") && jsonObject.getBoolean("persist");

            if (!TextUtils.isEmpty(validity)) {
                // The validity date is parsed as midnight at the start of that day, so once that
                // day begins the notification already counts as expired.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date expireDate = df.parse(validity);
                Log.i("date", expireDate.toString());
                Date today = new Date();
                if (expireDate.before(today)) {
                    Log.i("notif", "notif expired");
                    return;
                }
            }
            if (!TextUtils.isEmpty(operators)) {
                JSONArray operatorArray = new JSONArray(operators);
                Integer[] operatorInt = new Integer[operatorArray.length()];
                for (int i = 0; i < operatorArray.length(); i++) {
                    operatorInt[i] = operatorArray.getInt(i);
                }
                // "to" is read as a list of integers and must contain the value from
                // AppUtils.getOperator; an empty or absent list skips this check.
                if (!Arrays.asList(operatorInt).contains(AppUtils.getOperator(this))) {
                    Log.i("notif", "notif not for this operator");
                    return;
                }
            }
            if (version != null && version.has("versionCode") && version.has("operation")) {
                int versionCode = version.getInt("versionCode");
                String operation = version.getString("operation");
                // If the package info cannot be read, the app version stays 0 for the comparisons
                // below.
                int appVersionCode = 0;
                try {
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    appVersionCode = pinfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {

                }
                // Each operation keeps the dialog only when its relation holds. "lessthan" with
                // versionCode 5 shows for app versions 5 and above and returns for versions 6 and
                // up, since 5 < 6. An unknown operation imposes no condition.
                if (operation.equalsIgnoreCase("lessthan") && versionCode < appVersionCode) {
                    Log.i("notif", "version not less than");
                    return;
                }
                if (operation.equalsIgnoreCase("greaterthan") && versionCode > appVersionCode) {
                    Log.i("notif", "version not greater than");
                    return;
                }
                if (operation.equalsIgnoreCase("equal") && versionCode != appVersionCode) {
                    Log.i("notif", "version not equal");
                    return;
                }
            }
            final Dialog dialog = new Dialog(this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert);
            TextView tvtitle = dialog.findViewById(R.id.tvtitle);
            tvtitle.setText(dialogTitle);
            TextView tvnote = dialog.findViewById(R.id.tvnote);
            // The notification text is interpreted as HTML.
            tvnote.setText(Html.fromHtml(dialogText));
            TextView btnOK = dialog.findViewById(R.id.btnOK);
            // Without an action title, the button shows a fixed default label.
            btnOK.setText(TextUtils.isEmpty(linkTitle) ? "باشه" : linkTitle);
            btnOK.setOnClickListener(new NotificationOpenClickListener(this, link, dialog, id));

            dialog.show();

            // A non-persistent notification is deleted and its id saved as lastSeen, so it is
            // never shown again. A persistent one stays stored and is shown again on the next
            // onCreate.
            if (!persist) {
                prefs.edit().remove("notif_json")
                        .putLong("lastSeen", id)
                        .apply();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    final void showSearchDialog() {
        final Dialog dialog = new Dialog(this);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // requestWindowFeature has to run before setContentView; any failure in these window
            // tweaks is ignored, and the dialog is still shown.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
        dialog.setContentView(R.layout.dialog_search_word);
        final EditText etSearchTerm = dialog.findViewById(R.id.etSearchTerm);
        dialog.findViewById(R.id.btnSearch).setOnClickListener(new SearchClickListener(this, etSearchTerm, dialog));
        dialog.findViewById(R.id.btnDissmiss).setOnClickListener(new DismissClickListener(this, dialog));
        dialog.show();
    }

    final void showSourceDialog() {
        final Dialog dialog = new Dialog(this);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
        dialog.setContentView(R.layout.dialog_select_source);
        // The camera entry goes through a storage permission listener first, while the gallery
        // entry picks an image directly.
        dialog.findViewById(R.id.llBtnCamera).setOnClickListener(new StoragePermissionClickListener(this, dialog));
        dialog.findViewById(R.id.llBtnGallery).setOnClickListener(new PickImageClickListener(this, dialog));
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item is consumed without any action.
                break;
            case R.id.action_help: {
                Intent newIntent = new Intent(this, HelpActivity.class);
                startActivity(newIntent);
                break;
            }
            case R.id.action_about: {
                Intent newIntent = new Intent(this, About.class);
                startActivity(newIntent);
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * The counter, not the current page, decides when to wrap. Starting from page 0 with four
     * slides, the pages shown are 1, 2, 3, then 0.
     */
    final void advanceSlide() {
        int current = slider.getCurrentItem();
        currentSlide++;
        if (currentSlide < slides.size()) {
            slider.setCurrentItem(current + 1);
        } else if (currentSlide == slides.size()) {
            currentSlide = 0;
            slider.setCurrentItem(0);
        } else {
            // Reached only when the counter has already gone past the slide count; the slideshow
            // then stops instead of moving.
            stopSlideshow();
        }
    }


    void startSlideshow() {
        // Runs the task immediately on the calling thread rather than posting it to sliderHandler.
        slideRunnable.run();
    }

    void stopSlideshow() {
        sliderHandler.removeCallbacks(slideRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes pending advances so the slideshow does not move while the screen is hidden.
        stopSlideshow();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!resumed) {
            startSlideshow();
        }
        // Each resume restarts the slideshow from the first page with the counter reset to 0.
        currentSlide = 0;
        slider.setCurrentItem(0);
        resumed = false;
        startBackgroundWork();
    }
}
