/*
 * Shows the details of one AppInfo that arrives as the Parcelable extra "item". It fills the
 * collapsing toolbar title, date, view count, description, version and download button, and loads
 * the header image with Glide. The first time a given item is opened, and only when the network is
 * up, it posts a form with device and app fields on a background OkHttp call. The preferences and
 * the per-item key are handed to MarkPreferenceCallback. drawableToBitmap is a static helper that
 * turns any Drawable into a Bitmap.
 */
package ir.torvitra.google.search.image.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ir.torvitra.google.search.image.App;
import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.model.AppInfo;
import ir.torvitra.google.search.image.utils.AppUtils;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AppDetailsActivity extends AppCompatActivity {
    CollapsingToolbarLayout collapsingToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // getParcelableExtra returns null when the extra is missing, so without these early exits
        // item.getName() below would throw; the activity closes instead.
        if (intent == null) { finish(); return; }
        if (!intent.hasExtra("item")) { finish(); return; }
        final AppInfo item = intent.getParcelableExtra("item");

        collapsingToolbar = findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle("    " + item.getName());

        final TextView tvViews = findViewById(R.id.tvViewsCount);
        final TextView tvVersion = findViewById(R.id.tvVersion);
        final TextView tvDescription = findViewById(R.id.tvDescription);
        final TextView tvDate = findViewById(R.id.tvDate);
        final Button btnDownload = findViewById(R.id.btnDownload);
        tvDate.setText(AppUtils.formatDate(item.getDate(), false));
        tvViews.setText(AppUtils.formatNumber(item.getViewsCount()));
        // The description is treated as HTML markup and rendered as styled text, not shown raw.
        tvDescription.setText(Html.fromHtml(item.getDescription()));
        // The version is inserted into a fixed localized label through String.format.
        tvVersion.setText(String.format("نسخه: %s", item.getVersion()));
        // TextUtils.isEmpty is true for both null and "", so either case hides the button entirely
        // instead of leaving it without a listener.
        if (TextUtils.isEmpty(item.getDownloadUrl())) {
            btnDownload.setVisibility(View.GONE);
        } else {
            btnDownload.setOnClickListener(new OpenUrlClickListener(this, item));
        }

        
        ImageView imageView = findViewById(R.id.imgHeader);
        final SharedPreferences preferences = App.getPrefs();
        Glide.with(this)
                .load(item.getHeaderImageUrl())
                .listener(new PaletteRequestListener(this))
                .into(imageView);
        // One flag per item id, for example id 42 gives "is_viewed_42", so opening a different app
        // sends its own request.
        final String key = "is_viewed_" + item.getId();
        // This method never writes the flag; it only passes it on. Without network nothing is sent
        // and the flag stays unset, so a later open tries again.
        if (preferences.getBoolean(key, false) == false) {
            if (AppUtils.isNetworkAvailable(this)) {
                try {
                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    FormBody formBody = new FormBody.Builder()
                            .add("device_id", deviceId)
                            .add("appId", item.getId() + "")
                            .add("campaign", AppUtils.getCampaign())
                            .add("version_code", AppUtils.getVersionCode(getApplicationContext()) + "")
                            .add("operator", AppUtils.getOperator(getApplicationContext()) + "")
                            .add("android_version", AppUtils.getAndroidVersion() + "")
                            .build();
                    Request request = new Request.Builder()
                            .url("https://api.app.example/view")
                            .post(formBody)
                            .build();
                    OkHttpClient client = new OkHttpClient();
                    Call call = client.newCall(request);
                    // enqueue runs the request on OkHttp's own threads, so onCreate returns
                    // without waiting for the response.
                    call.enqueue(new MarkPreferenceCallback(this, preferences, key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This is reached only when the item was present, because the early exits return before
        // it. It relies on setSupportActionBar having run above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * A BitmapDrawable that already holds a bitmap returns that same Bitmap object. Anything else
     * is drawn into a new ARGB_8888 bitmap of its intrinsic size. A drawable that reports a
     * non-positive size, such as a width of -1, gets a 1x1 bitmap instead.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // The drawable is stretched to the full canvas. This also leaves the drawable's bounds
        // changed after the call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


}
