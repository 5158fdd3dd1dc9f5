/*
 * Activity that shows the app's version under a toolbar with an up button, and hands the
 * background ImageView to BlurBackgroundSetter.
 */
package ir.torvitra.google.search.image.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import ir.torvitra.google.search.image.R;

/**
 * The app's name and version over a background that BlurBackgroundSetter decodes after layout.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar has just been
        // called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("درباره");

        TextView tvVersion = findViewById(R.id.tvVersion);
        try {
            // versionName comes from the installed package. If the lookup fails, the view keeps
            // its layout text and the stack trace is only printed.
            tvVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView imgBackground = findViewById(R.id.imgBackground);
        // post queues the setter on the UI thread behind the pending layout, so it can read the
        // ImageView's measured size instead of 0.
        imgBackground.post(new BlurBackgroundSetter(this, imgBackground));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home, and it closes this screen rather
        // than opening a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
