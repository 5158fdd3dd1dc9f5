/*
 * Lets the user pick an image, optionally crop it, and upload it as a multipart POST with a
 * progress listener and an asynchronous callback. onCreate chooses the image source from the
 * launching intent and defers display to layout listeners. The search button's click listener is
 * the entry point. imageUri is the shared state: it is set from a shared intent or a crop result,
 * shown by loadImage, and read by uploadImage, which disables the button and moves the UI into a
 * search state until the callback answers.
 */
package ir.torvitra.google.search.image.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.kayvannj.permission_utils.PermissionUtil;
import com.rey.material.widget.ProgressView;
import com.soundcloud.android.crop.Crop;

import ir.torvitra.google.search.image.App;
import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.utils.AppUtils;
import ir.torvitra.google.search.image.utils.BlurUtils;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ImageSearchActivity extends AppCompatActivity {

    ProgressView progressView;
    ImageView searchIcon;
    RelativeLayout searchButton;
    /**
     * Set to true by loadImage; no code here resets it to false.
     */
    boolean imageLoaded = false;
    Handler handler;
    Runnable runnable;
    private ImageView searchImage;
    private ImageView blurImage;
    private RelativeLayout wrapImage;
    private SharedPreferences preferences;
    /**
     * Must be assigned before any permission result arrives, because onRequestPermissionsResult
     * dereferences it without a null check.
     */
    PermissionUtil.PermissionRequestObject permissionRequest;
    String[] permissions = {
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET
    };
    /**
     * The image that a search uploads. It is replaced when a crop succeeds, so the upload always
     * uses the most recent cropped image.
     */
    Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("جستجو\u200cی عکس");

        // Below API 21 the status bar is left as it is. From API 21 on, LAYOUT_FULLSCREEN draws
        // the layout under a transparent status bar, so the toolbar is padded by the status bar
        // height to keep it visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
        }

        preferences = App.getPrefs();

        searchImage = findViewById(R.id.image_search);
        searchIcon = findViewById(R.id.icon_btn_search);
        searchButton = findViewById(R.id.btn_search);
        blurImage = findViewById(R.id.blur_image);
        progressView = findViewById(R.id.progress_search);
        wrapImage = findViewById(R.id.wrapImage);

        searchButton.setOnClickListener(new PermissionRequestClickListener(this));

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // There are three launch cases: the app's own URI extra, a shared image (an ACTION_SEND
        // whose type starts with "image/"), or neither, which shows a toast and closes the
        // activity. Both image cases register a global-layout listener instead of loading the
        // image at once.
        if (intent.hasExtra("ir.torvitra.intent.key.imageUri")) {
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new IntentImageLayoutListener(this, intent));

        } else if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ImageLayoutListener(this));
            }

        } else {
            Toast.makeText(this, "تصویری برای جستجو یافت نشد.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to the request object created for the search button.
        permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    final void uploadImage() {
        Bitmap resized = null;

        try {
            // The button is disabled before the request is enqueued so repeated taps cannot start
            // a second upload while the first is pending.
            searchButton.setEnabled(false);
            setSearchState(2);

            String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The image is bounded to 300dp on each side and compressed to JPEG at quality 40,
            // which keeps the upload small.
            resized = AppUtils.decodeBitmap(this, imageUri, AppUtils.dpToPx(this, 300), AppUtils.dpToPx(this, 300));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            resized.compress(Bitmap.CompressFormat.JPEG, 40, outputStream);
            byte[] imageBytes = outputStream.toByteArray();


            Random rnd = new Random();
            // nextInt(100002) returns a value from 0 to 100001, so i ranges from 65 to 100066. For
            // example, a draw of 0 gives a part file name of deviceId + "_65.jpg".
            int i = rnd.nextInt(100000 + 2) + 65;

            final MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("imei", deviceId)
                    .addFormDataPart("email", "user@mail.example")
                    .addFormDataPart("image", deviceId + "_" + i + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), imageBytes)).build();


            ProgressListenerImpl listener = new ProgressListenerImpl(this);

            Request request = new Request.Builder().url("https://search.example/app/index.php")
                    .post(requestBody)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(new ProgressInterceptor(this, listener)).build();
            // enqueue returns at once and the response arrives later on an OkHttp thread. That is
            // why UI changes go through setSearchState and runOnUiThread.
            client.newCall(request).enqueue(new SearchResponseCallback(this));

        } finally {
            // This runs even if decoding or compression throws. Recycling here is safe because
            // imageBytes already holds a copy of the compressed data.
            if (resized != null)
                resized.recycle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Cancelled crops and results for any other request code are ignored, so the current image
        // stays in place.
        if (resultCode == RESULT_OK && requestCode == Crop.REQUEST_CROP) {
            Uri uri = Crop.getOutput(result);
            // the cropped image is the one a search uploads
            imageUri = uri;
            loadImage(uri);
        }

    }


    void loadImage(Uri uri) {
        searchButton.setEnabled(true);
        searchImage.setOnLongClickListener(new CropLongClickListener(this, uri));

        // The decode targets the view's current width and height. These are zero until the first
        // layout pass, so callers must run after layout.
        Bitmap mainImage = AppUtils.decodeBitmap(this, uri, searchImage.getWidth(), searchImage.getHeight());
        searchImage.setImageBitmap(mainImage);

        // The blurred background comes from a copy scaled with 100 and then blurred with radius
        // 25, not from the full-size bitmap.
        Bitmap blurred = BlurUtils.blur(this, AppUtils.scaleBitmap(this, mainImage, 100), 25);
        blurImage.setImageBitmap(blurred);

        imageLoaded = true;
    }


    @Override
    protected void onPause() {
        super.onPause();

        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true marks the handled items as consumed. Unknown items fall through to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;

            case R.id.action_about:
                startActivity(new Intent(this, About.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    void setSearchState(int state) {
        // May be called from any thread. The state change is always posted to the UI thread.
        runOnUiThread(new SearchStateUpdater(this, state));
    }

}
