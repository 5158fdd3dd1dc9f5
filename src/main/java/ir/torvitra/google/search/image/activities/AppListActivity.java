/*
 * Shows a three-column grid of suggested apps. A non-empty cached JSON string under
 * "app_list_json" is displayed through AppListRefreshTask on the UI thread. Otherwise a blocking
 * progress dialog is shown and the list is fetched with a GET, with the activity and dialog given
 * to AppListFetchCallback. loadAppList and loadSliderList each re-parse that same cached string,
 * reading its "apps" and "slider" arrays into AppInfo lists for the adapter.
 */
package ir.torvitra.google.search.image.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import ir.torvitra.google.search.image.App;
import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.adapter.AppListAdapter;
import ir.torvitra.google.search.image.model.AppInfo;
import ir.torvitra.google.search.image.utils.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListActivity extends AppCompatActivity {
    SharedPreferences preferences;
    AppListAdapter adapter;
    /**
     * Set to the same instance as adapter in onCreate.
     */
    private AppListAdapter adapterRef;
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("برنامه های پیشنهادی");
        // setStatusBarColor only exists from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        this.preferences = App.getPrefs();
        this.list = findViewById(R.id.rvAppList);
        // setHasFixedSize lets RecyclerView skip re-measuring itself when only the adapter
        // contents change.
        this.list.setHasFixedSize(true);

        int spacingTop = this.getResources().getDimensionPixelSize(R.dimen.spacing_top);
        int spacingRight = this.getResources().getDimensionPixelSize(R.dimen.spacing_right);
        int spacingBottom = this.getResources().getDimensionPixelSize(R.dimen.spacing_bottom);
        int spacingLeft = this.getResources().getDimensionPixelSize(R.dimen.spacing_left);

        // The four pixel sizes are passed in top, right, bottom, left order.
        this.list.addItemDecoration(new SpacingItemDecoration(spacingTop, spacingRight, spacingBottom, spacingLeft));
        // The grid has 3 spans; AppListSpanSizeLookup decides how many of them each position
        // takes.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new AppListSpanSizeLookup(this));
        this.list.setLayoutManager(layoutManager);
        adapter = new AppListAdapter(this);
        adapter.setClickListener(new AppItemClickListener(this));
        list.setAdapter(adapter);
        adapterRef = adapter;
        // The default is null and isEmpty covers both null and "", so a missing or empty cache
        // both lead to a network fetch.
        if (!TextUtils.isEmpty(preferences.getString("app_list_json", null))) {
            showCachedList();
        } else {
            try {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                // The dialog cannot be dismissed by the user, so closing it depends on code that
                // holds the reference, here AppListFetchCallback.
                progressDialog.setCancelable(false);
                progressDialog.setMessage("درحال آپدیت اطلاعات...");
                progressDialog.show();

                Request request = new Request.Builder()
                        .url("https://api.app.example/apps_list")
                        .get()
                        .build();

                OkHttpClient client = new OkHttpClient();
                Call call = client.newCall(request);
                call.enqueue(new AppListFetchCallback(this, progressDialog));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * runOnUiThread runs the task at once when already on the UI thread, and otherwise posts it.
     * This makes the method callable from network callback threads.
     */
    final void showCachedList() {
        runOnUiThread(new AppListRefreshTask(this));
    }

    /**
     * Returns null, not an empty list, when the cache is missing or empty, has no "apps" key,
     * holds a non-array there, or fails to parse. Callers must handle null. For example
     * {"apps":[{...},{...}]} yields a list of 2 AppInfo.
     */
    final List loadAppList() {
        List items = null;

            try {
            String json = preferences.getString("app_list_json", null);
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("apps") && jsonObject.get("apps") instanceof JSONArray) {
                    JSONArray appsList = jsonObject.getJSONArray("apps");
                    items = this.parseItems(appsList);
                }
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return items;
        }

        /**
         * Same rules as loadAppList but reads the "slider" array. It parses the whole cached
         * string again on its own.
         */
        final List loadSliderList() {
        List items = null;

            try {
            String json = preferences.getString("app_list_json", null);
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("slider") && jsonObject.get("slider") instanceof JSONArray) {
                    JSONArray appsList = jsonObject.getJSONArray("slider");
                    items = this.parseItems(appsList);
                }
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return items;
        }

    @NonNull
    private List parseItems(JSONArray appsList) throws JSONException {
        List items;
        items = new ArrayList();
        for (int i = 0; i < appsList.length(); i++) {
            items.add(new AppInfo(appsList.getJSONObject(i)));
        }
        return items;
    }

}
