/*
 * Help screen with a titled toolbar whose Up arrow closes the activity. On API 21 and above, the
 * window draws behind a transparent status bar and the toolbar is pushed down by the status bar
 * height. The background image view is handed to BlurBackgroundTask, posted to that view.
 */
package ir.torvitra.google.search.image.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.utils.AppUtils;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("راهنما");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets content extend under the status bar. The top padding on the
            // next line keeps the toolbar from sitting beneath it.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            toolbar.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
        }
        ImageView imgBackground = findViewById(R.id.imgBackground);
        // Posting defers the task to the view's message queue, so it runs after onCreate returns
        // rather than during it.
        imgBackground.post(new BlurBackgroundTask(this, imgBackground));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow simply finishes this activity instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
