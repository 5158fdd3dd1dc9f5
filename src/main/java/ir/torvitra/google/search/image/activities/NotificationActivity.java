/*
 * Shows a push message delivered as JSON in the "com.parse.Data" intent extra. The message's title
 * and alert text fill two text views, and up to three entries from "notificationButtons" become
 * link buttons. The screen closes immediately when it is started without that extra, and the home
 * arrow finishes it.
 */
package ir.torvitra.google.search.image.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.parse.ParseAnalytics;

import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar myToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4CAF50")));
        getSupportActionBar().setTitle("پیام ها");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            myToolbar.setPadding(0,AppUtils.getStatusBarHeight(this),0,0);
        }

        // Closes before reading any extras, since the screen has nothing to show without the
        // message payload.
        if (getIntent() == null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (!intent.hasExtra("com.parse.Data")) {
            finish();
            return;
        }

        // The open is reported to analytics only for intents that carry the payload.
        ParseAnalytics.trackAppOpenedInBackground(intent);

        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvMessage = findViewById(R.id.tvMessage);

        Button[] linkButtons = {
                findViewById(R.id.btnLink1),
                findViewById(R.id.btnLink2),
                findViewById(R.id.btnLink3)
        };

        try {
            // title and alert are required: if either is missing, getString throws and everything
            // after it, including the buttons, is skipped, leaving the views as the layout defines
            // them.
            JSONObject jsonObject = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            String title = jsonObject.getString("title");
            String alert = jsonObject.getString("alert");
            tvTitle.setText(title);
            tvMessage.setText(alert);

            JSONArray buttons = null;

            // The buttons are read only when the key holds an actual array; any other type is
            // ignored.
            if (jsonObject.has("notificationButtons") && jsonObject.get("notificationButtons") instanceof JSONArray) {
                buttons = jsonObject.getJSONArray("notificationButtons");
            }

            if (buttons != null && buttons.length() > 0) {
                // At most three buttons are used, matching linkButtons: five entries give 3, and
                // two entries give 2.
                int length = buttons.length() < 4 ? buttons.length() : 3;
                // The button row is made visible whenever the array is non-empty, even if no entry
                // turns out to be usable.
                findViewById(R.id.ll_buttons).setVisibility(View.VISIBLE);

                for (int i = 0; i < length; i++) {
                    JSONObject buttonData = buttons.getJSONObject(i);
                    String btnTitle = null;
                    String btnAction = null;
                    if (buttonData.has("btnTitle")) {
                        btnTitle = buttonData.getString("btnTitle");
                    }
                    if (buttonData.has("btnAction")) {
                        btnAction = buttonData.getString("btnAction");
                    }
                    // An entry needs both a non-empty title and a non-empty action. Entry i always
                    // maps to button i, so a skipped entry leaves its button untouched and does
                    // not shift later entries.
                    if (!TextUtils.isEmpty(btnTitle) && !TextUtils.isEmpty(btnAction)) {
                        Button btn = linkButtons[i];
                        btn.setVisibility(View.VISIBLE);
                        btn.setText(btnTitle);
                        btn.setOnClickListener(new LinkClickListener(this, btnAction));
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // The up arrow in the toolbar simply closes this screen.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
