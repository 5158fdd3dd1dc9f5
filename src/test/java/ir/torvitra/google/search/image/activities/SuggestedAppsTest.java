/*
 * Robolectric tests of the suggested-apps screens, run against the backend's app list. The list
 * cached in App's preferences decides whether AppListActivity fetches; tapping a row starts
 * AppDetailsActivity, and opening the details reports one view, which the backend then counts. The
 * helpers cache, started and row put a list in the cache, pull the next started intent for one
 * activity, and reach a bound row. cache must run before an activity is built, because the
 * activity reads the cache as it starts. The backend's view counts last across tests, so each test
 * reads a count before it acts and compares afterwards.
 */
package ir.torvitra.google.search.image.activities;

import static ir.torvitra.google.search.image.TestSupport.*;
import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;

import java.io.IOException;
import java.time.Duration;
import java.util.Locale;

import ir.torvitra.google.search.image.App;
import ir.torvitra.google.search.image.R;
import ir.torvitra.google.search.image.adapter.AppViewHolder;
import ir.torvitra.google.search.image.model.AppInfo;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The 2000dp-tall screen lets RecyclerView lay out enough rows that
 * findViewHolderForAdapterPosition returns holders up to position 6; a position not laid out gives
 * null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SuggestedAppsTest {
    /**
     * Served by the backend's GET /apps_list. backendGet(LIST) returns the catalogue with the
     * views counted so far, so it acts as the expected data.
     */
    static final String LIST = "https://api.app.example/apps_list";

    /** Sets the cached list (null: none) once App.onCreate's /info has cached its own. */
    static void cache(String json) {
        // Waiting first keeps the /info reply from landing afterwards and replacing the value put
        // here. A null json removes the key, as putString(key, null) does for SharedPreferences,
        // and commit writes it before any activity is built.
        waitFor("info", () -> App.getPrefs().contains("app_list_json"));
        App.getPrefs().edit().putString("app_list_json", json).commit();
    }

    static Intent started(Class<?> c) {
        Intent i;
        // Skips intents started for other activities and returns null once nextStarted has none
        // left; the tests use that null to assert that nothing was started.
        do i = nextStarted(); while (i != null && !i.getComponent().getClassName().equals(c.getName()));
        return i;
    }

    static AppViewHolder row(AppListActivity a, int p) {
        RecyclerView rv = a.findViewById(R.id.rvAppList);
        // Null when position p isn't laid out. Position 0 is the slider header, and app i of the
        // list sits at position i + 1.
        return (AppViewHolder) rv.findViewHolderForAdapterPosition(p);
    }

    @Test
    public void listFromEmptyCacheIsFetchedAndShown() throws Exception {
        cache(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_go_apps).performClick();
        AppListActivity a = Robolectric.buildActivity(AppListActivity.class, started(AppListActivity.class)).setup().get();
        // The fetch shows a ProgressDialog that the user can't cancel; it must be dismissed once
        // the rows appear.
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(d).isCancelable());
        // Row 6 being bound shows the fetched list has reached the adapter.
        waitFor("list", () -> row(a, 6) != null);
        assertFalse(d.isShowing());
        var apps = new JSONObject(backendGet(LIST)).getJSONArray("apps");
        assertEquals(apps.length(), a.loadAppList().size());
        // Row i + 1 shows apps[i], because the header takes position 0.
        for (int i = 0; i < apps.length(); i++)
            assertEquals(apps.getJSONObject(i).getString("name"), row(a, i + 1).name.getText().toString());
        AppViewHolder h = row(a, 0);
        assertEquals(3, h.slider.getAdapter().getCount());
        // Advancing the main looper's clock by 7 s runs the delayed tasks due in that time; the
        // slider is expected to have moved exactly one page, from 0 to 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, h.slider.getCurrentItem());
    }

    static Response response(int code, String body) {
        // OkHttp's builder needs a request, protocol, code and message before build(), so dummy
        // ones are given; the media type of the body is left null.
        return new Response.Builder().request(new Request.Builder().url(LIST).build()).protocol(Protocol.HTTP_1_1)
                .code(code).message("m").body(ResponseBody.create(null, body)).build();
    }

    static long count(int id) throws Exception {
        // Takes app id n from index n - 1, so it relies on the backend listing apps in id order.
        return new JSONObject(backendGet(LIST)).getJSONArray("apps").getJSONObject(id - 1).getLong("viewsCount");
    }

    @Test
    public void appDetailsFromTheListReportOneView() throws Exception {
        cache(backendGet(LIST));
        // The list is already cached, so no fetch or dialog is involved.
        AppListActivity a = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // Tapping the header row itself starts nothing; only the slider's pages open details.
        row(a, 0).itemView.performClick();
        assertNull(started(AppDetailsActivity.class));
        row(a, 0).slider.getChildAt(0).performClick();
        assertEquals(5, ((AppInfo) started(AppDetailsActivity.class).getParcelableExtra("item")).getId());
        // Position 4 is the fourth app, id 4, which is index 3 of the backend array read below.
        row(a, 4).itemView.performClick();
        Intent i = started(AppDetailsActivity.class);
        AppInfo item = i.getParcelableExtra("item");
        assertEquals(4, item.getId());
        JSONObject j = new JSONObject(backendGet(LIST)).getJSONArray("apps").getJSONObject(3);
        // Read before the details open, so the view report they send should raise it by exactly
        // one.
        long before = j.getLong("viewsCount");
        AppDetailsActivity d = Robolectric.buildActivity(AppDetailsActivity.class, i).setup().get();
        assertEquals(j.getString("name"), d.collapsingToolbar.getTitle().toString().trim());
        // date is in seconds, so it is multiplied by 1000 for the millisecond %t conversions; %<
        // reuses the same argument, giving year/month/day in the default time zone.
        assertEquals(String.format("%tY/%<tm/%<td", j.getLong("date") * 1000), text(d, R.id.tvDate));
        // The count shown is the one carried in the extra, grouped with commas, e.g. 12345 becomes
        // "12,345".
        assertEquals(String.format(Locale.US, "%,d", item.getViewsCount()), text(d, R.id.tvViewsCount));
        assertTrue(text(d, R.id.tvVersion).endsWith(" " + j.getString("version")));
        assertEquals(Html.fromHtml(j.getString("description")).toString(), text(d, R.id.tvDescription));
        d.findViewById(R.id.btnDownload).performClick();
        // The download button starts an intent whose data is the app's downloadUrl.
        assertEquals(j.getString("downloadUrl"), nextStarted().getDataString());
        // is_viewed_4 is set once the report has been answered; only then is the backend count
        // compared.
        waitFor("view", () -> App.getPrefs().getBoolean("is_viewed_4", false));
        assertEquals(before + 1, count(4));
        // The status-bar scrim should be the content scrim with its HSV brightness times 0.8, e.g.
        // 0.5 becomes 0.4. Masking with 0xFFFFFF compares RGB only and ignores alpha.
        waitFor("palette", () -> {
            float[] hsv = new float[3];
            Color.colorToHSV(((ColorDrawable) d.collapsingToolbar.getContentScrim()).getColor(), hsv);
            hsv[2] *= 0.8f;
            return ((Color.HSVToColor(hsv) ^ ((ColorDrawable) d.collapsingToolbar.getStatusBarScrim()).getColor()) & 0xFFFFFF) == 0;
        });
    }

    static String text(AppDetailsActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void missingOrNonArrayAppsAndSlider() {
        // (no slider at all: the cache of failedOrEmptyFetchKeepsCacheClosesDialog)
        for (String json : new String[] {"{slider:[{id:5}]}", "{apps:{},slider:[{id:5}]}", "{apps:[{id:1,name:'A'}],slider:'x'}",
                "{apps:[{id:1,name:'A'}],slider:[]}"}) {
            cache(json);
            AppListActivity a = Robolectric.buildActivity(AppListActivity.class).setup().get();
            // Only the last two strings hold a usable apps array. They give 2 items (the header
            // plus app A), even with a string or empty slider; without an apps array nothing is
            // shown, even when a slider exists.
            boolean apps = json.contains("[{id:1");
            assertEquals(apps ? 2 : 0, a.adapter.getItemCount());
            if (apps) assertEquals("A", row(a, 1).name.getText().toString());
        }
    }

    @Test
    public void cachedListShownWithoutFetchByViewType() {
        // Each app sets its own viewType except D, which has none.
        cache("{apps:[{id:1,name:'A',viewType:2},{id:2,name:'B',viewType:3},{id:3,name:'C',viewType:4},{id:4,name:'D'}],slider:[{id:5}]}");
        AppListActivity a = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // A cached list means no fetch, so no progress dialog is ever shown.
        assertNull(ShadowDialog.getLatestDialog());
        // The header is type 1 and D falls back to type 3. Only type 2 takes one of the three grid
        // columns; every other type spans all three.
        int[] types = {1, 2, 3, 4, 3}, spans = {3, 1, 3, 3, 3};
        for (int p = 0; p < 5; p++) {
            assertEquals(types[p], a.adapter.getItemViewType(p));
            assertEquals(spans[p], ((GridLayoutManager.LayoutParams) row(a, p).itemView.getLayoutParams()).getSpanSize());
            if (p > 0) assertEquals("ABCD".substring(p - 1, p), row(a, p).name.getText().toString());
            // Only the type-4 row has a promo background view.
            assertEquals(p == 3, row(a, p).promoBackground != null);
        }
        // A type-3 icon is laid out wider than a type-2 icon.
        assertTrue(row(a, 2).icon.getLayoutParams().width > row(a, 1).icon.getLayoutParams().width);
        // The placeholder drawable bg_adver1 is set on the promo background after layout, so the
        // test waits for it.
        waitFor("placeholder", () -> row(a, 3).promoBackground.getDrawable() != null);
        assertEquals(R.drawable.bg_adver1, shadowOf(row(a, 3).promoBackground.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedOrEmptyFetchKeepsCacheClosesDialog() throws Exception {
        String old = "{apps:[{id:1,name:'A'}]}";
        cache(old);
        AppListActivity a = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // 0 stands for a transport failure, 500 for an error status with an empty apps list, and
        // 200 for an empty body; none of them may replace the cache.
        for (int code : new int[] {0, 500, 200}) {
            ProgressDialog d = new ProgressDialog(a);
            d.show();
            AppListFetchCallback cb = new AppListFetchCallback(a, d);
            if (code == 0) cb.onFailure(null, new IOException());
            else cb.onResponse(null, response(code, code == 500 ? "{apps:[]}" : ""));
            // Runs the work the callback posted to the main thread before anything is checked.
            shadowOf(getMainLooper()).idle();
            assertFalse(d.isShowing());
            assertEquals(old, App.getPrefs().getString("app_list_json", null));
            assertEquals("A", row(a, 1).name.getText().toString());
        }
    }

    @Test
    public void viewIsReportedOncePerIdAndDownloadHiddenWithoutLink() throws Exception {
        var apps = new JSONObject(backendGet(LIST)).getJSONArray("apps");
        long before = apps.getJSONObject(5).getLong("viewsCount");
        // Builds the item from the backend's JSON, as the list would, for the app at index 5.
        Intent six = new Intent(app(), AppDetailsActivity.class).putExtra("item", new AppInfo(apps.getJSONObject(5)));
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after the offline build.
        var net = cm.getActiveNetworkInfo();
        // With no active network, the details are expected to hide the download button; the count
        // check below shows no view was reported either.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppDetailsActivity d = Robolectric.buildActivity(AppDetailsActivity.class, six).setup().get();
        assertEquals(View.GONE, d.findViewById(R.id.btnDownload).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(net);
        // Marks id 6 as viewed, so opening it again must not report a view.
        App.getPrefs().edit().putBoolean("is_viewed_6", true).commit();
        Robolectric.buildActivity(AppDetailsActivity.class, six).setup();
        // a later report for another id: answered after any sent above
        Robolectric.buildActivity(AppDetailsActivity.class, six.putExtra("item", new AppInfo(apps.getJSONObject(1)))).setup();
        waitFor("view", () -> App.getPrefs().getBoolean("is_viewed_2", false));
        // Neither the offline open nor the pre-marked open reported a view for id 6.
        assertEquals(before, count(6));
        MarkPreferenceCallback cb = new MarkPreferenceCallback(d, App.getPrefs(), "k");
        cb.onFailure(null, new IOException());
        // A failed request leaves the key unset.
        assertFalse(App.getPrefs().getBoolean("k", false));
        cb.onResponse(null, response(404, ""));
        // Any HTTP response, even a 404, sets the key.
        assertTrue(App.getPrefs().getBoolean("k", false));
        // Opened without an item extra, the details activity finishes at once.
        assertTrue(Robolectric.buildActivity(AppDetailsActivity.class, new Intent(app(), AppDetailsActivity.class)).setup().get().isFinishing());
    }
}
