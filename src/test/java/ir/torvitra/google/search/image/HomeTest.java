/*
 * Robolectric tests that drive MainActivity through its real lifecycle and check what it starts,
 * shows and stores. Before each test, waitForInfo blocks until the app's startup request has
 * stored app_list_json, so later writes to the same prefs are not overwritten. home() then clears
 * the first-visit flag, so the only started activities are the ones a test's clicks cause. Tests
 * read those started intents one at a time through TestSupport.nextStarted and opened. The prefs
 * written before home() act as the server-notice state, and files written by file() into the
 * external files dir feed the history and cleanup tests.
 */
package ir.torvitra.google.search.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.*;

import ir.torvitra.google.search.image.activities.*;
import ir.torvitra.google.search.image.adapter.ImagePagerAdapter;
import ir.torvitra.google.search.image.fragment.ImageFragment;
import ir.torvitra.google.search.image.model.ImageItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

/** The home screen: slides, intro, server notice, search by word, camera and gallery, history, menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Extra key under which the home screen hands the chosen image Uri to ImageSearchActivity;
     * ImageSearchActivityTest builds its intents with the same string.
     */
    static final String KEY = "ir.torvitra.intent.key.imageUri";
    SharedPreferences prefs;
    File dir;

    @Before
    public void waitForInfo() {
        // the app's own POST /info lands first, so it cannot overwrite what a test sets
        prefs = App.getPrefs();
        // waitFor idles the main looper between checks, so the startup request's callback can
        // land; if it never does within ten seconds the test fails here, before any of its own
        // steps.
        TestSupport.waitFor("info", () -> prefs.contains("app_list_json"));
        // The app's external files root, where history images live and where camera shots and
        // gallery copies are expected to land.
        dir = TestSupport.app().getExternalFilesDir(null);
    }

    /**
     * Marks the intro as already seen before the activity is built, so onCreate does not start
     * IntroActivity and the first started intent belongs to the test's own action; apply() updates
     * the in-memory prefs at once, so the activity sees it.
     */
    MainActivity home() {
        prefs.edit().putBoolean("first_time_visit", false).apply();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Pops the next started activity and asserts its target class; an empty queue makes
     * nextStarted return null, and the test then fails on getComponent.
     */
    static Intent opened(Class<?> c) {
        Intent i = TestSupport.nextStarted();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Each file's content is its own name, so files are non-empty and distinct; the explicit
     * modification time (e.g. 1000000 vs 2000000 ms) fixes the order history and cleanup sort by.
     */
    File file(String name, long modified) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), name.getBytes());
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void homeShowsBundledSlidesAdvancingAndIntroOnce() {
        // An empty slider array makes the home screen fall back to its four bundled slides;
        // first_time_visit is left unset, so this first build starts the intro.
        App.slider = new JSONArray();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        opened(IntroActivity.class);
        ViewPager slider = a.findViewById(R.id.slider);
        assertEquals(4, slider.getAdapter().getCount());
        // Each 7-second idle moves the pager one page, and after page 3 it wraps back to 0.
        for (int page : new int[]{0, 1, 2, 3, 0}) {
            assertEquals(page, slider.getCurrentItem());
            shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
        }

        // The first visit is recorded by now, so a second home screen starts nothing.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(TestSupport.nextStarted());
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.btnStart).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void slidesFromServerJson() throws Exception {
        // Five entries come in but the adapter keeps four. Entry one uses slider_4 plus a link,
        // entry two only a remote URL (resource id 0), and entry three, which has no image, is
        // expected to show slider_3. Entry four gives slider_1, and the fifth entry is dropped.
        App.slider = new JSONArray("[{resourceImage:'slider_4',uri:'http://s.example/4'},{remoteImageUrl:'http://api.app.example/files/slide1.png'},"
                + "{title:'t'},{resourceImage:'slider_1'},{resourceImage:'slider_2'}]");
        MainActivity a = home();
        ImagePagerAdapter p = (ImagePagerAdapter) ((ViewPager) a.findViewById(R.id.slider)).getAdapter();
        assertEquals(4, p.getCount());
        ImageItem[] it = new ImageItem[4];
        for (int i = 0; i < 4; i++) it[i] = p.getItem(i).getArguments().getParcelable("item");
        assertEquals(R.drawable.slider_4, it[0].getResourceId());
        assertEquals(0, it[1].getResourceId());
        assertEquals("http://api.app.example/files/slide1.png", it[1].getRemoteImageUrl());
        assertEquals(R.drawable.slider_3, it[2].getResourceId());
        assertEquals(R.drawable.slider_1, it[3].getResourceId());
        // The test waits for every slide's drawable before clicking it, so remote images have
        // loaded. Only the first slide has a uri, so exactly one VIEW intent follows, and a second
        // nextStarted finds nothing.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof ImageFragment) {
                ImageView v = (ImageView) f.getView();
                TestSupport.waitFor("slide image", () -> v.getDrawable() != null);
                v.performClick();
            }
        assertEquals("http://s.example/4", TestSupport.nextStarted().getDataString());
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void serverNoticeButtonOpensActionAndMarksSeen() {
        // Relies on the notice the startup request stored; the button opens its action, closes the
        // dialog, stores 3 as lastSeen and removes the pending notice.
        home();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        TextView ok = d.findViewById(R.id.btnOK);
        assertEquals("مشاهده", ok.getText().toString());
        ok.performClick();
        Intent i = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://api.app.example/files/notice.png", i.getDataString());
        assertFalse(d.isShowing());
        assertEquals(3, prefs.getLong("lastSeen", 0));
        assertFalse(prefs.contains("notif_json"));
    }

    /**
     * Stores a notice with lastSeen 5, replacing the stored state, builds a fresh home screen, and
     * reports whether that added a dialog by comparing the count of shown dialogs before and
     * after.
     */
    boolean shows(String notice) {
        prefs.edit().putString("notif_json", notice).putLong("lastSeen", 5).apply();
        int before = ShadowDialog.getShownDialogs().size();
        home();
        return ShadowDialog.getShownDialogs().size() > before;
    }

    @Test
    public void noticeFilters() {
        // Sets the SIM operator code the notices' to lists are matched against.
        shadowOf(TestSupport.app().getSystemService(TelephonyManager.class)).setSimOperator("43235");
        String n = "{id:9,title:'t',text:'x'";
        // A notice whose id 5 is not above lastSeen 5 is hidden; the shared prefix n uses id 9, so
        // only the extra field decides the other cases.
        assertFalse(shows("{id:5,title:'t',text:'x'}"));
        assertFalse(shows(n + ",validity:'2001-01-01'}"));
        assertTrue(shows(n + ",validity:'2999-01-01'}"));
        // A to list must contain the device's operator code.
        assertFalse(shows(n + ",to:[43211]}"));
        assertTrue(shows(n + ",to:[43211,43235]}"));
        // Each entry is an operation, a versionCode that must hide the notice and one that must
        // show it.
        for (String op : new String[]{"lessthan:0:1", "greaterthan:2:1", "equal:2:1"}) {
            String[] o = op.split(":");
            String v = n + ",version:{operation:'" + o[0] + "',versionCode:";
            assertFalse(op, shows(v + o[1] + "}}"));
            assertTrue(op, shows(v + o[2] + "}}"));
        }
        // No button was pressed, yet the last shown notice already set lastSeen to 9 and dropped
        // notif_json: a plain notice counts as seen once displayed.
        assertEquals(9, prefs.getLong("lastSeen", 0));
        assertFalse(prefs.contains("notif_json"));

        // With persist:true, showing the notice changes nothing; pressing its button, with no
        // action to start, then marks id 9 as seen and removes it.
        assertTrue(shows(n + ",persist:true}"));
        assertEquals(5, prefs.getLong("lastSeen", 0));
        assertTrue(prefs.contains("notif_json"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertNull(TestSupport.nextStarted());
        assertEquals(9, prefs.getLong("lastSeen", 0));
        assertFalse(prefs.contains("notif_json"));
    }

    @Test
    public void searchByWord() {
        // An empty term only sets an error on the field and starts nothing.
        home().findViewById(R.id.btn_go_ask).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText e = d.findViewById(R.id.etSearchTerm);
        d.findViewById(R.id.btnSearch).performClick();
        assertNotNull(e.getError());
        assertNull(TestSupport.nextStarted());
        e.setText("red car&x");
        d.findViewById(R.id.btnSearch).performClick();
        Intent i = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The term is percent-encoded (space as %20, & as %26) into an image-search query with
        // safe=off.
        assertEquals("https://www.google.com/search?q=red%20car%26x&safe=off&site=imghp&source=lnms&tbm=isch", i.getDataString());
        assertFalse(d.isShowing());
    }

    /**
     * Taps camera in the source dialog, checks that only storage write permission is requested,
     * and grants it in the app's shadow when the answer is granted. The permission dialog is
     * started for a result, so its answer is fed back through receiveResult with the names and the
     * result code.
     */
    void camera(MainActivity a, int answer) {
        a.findViewById(R.id.llBtnSelectSource).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llBtnCamera).performClick();
        String[] p = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, p);
        if (answer == PackageManager.PERMISSION_GRANTED) TestSupport.grant(p);
        // the phone's permission dialog answers
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, p)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
    }

    /** The phone's MediaStore: it indexes the camera's output file (and the camera writes there). */
    public static class Media extends ContentProvider {
        /**
         * Path the app passed as the call argument, i.e. where the capture is expected to be
         * written.
         */
        File file;
        /**
         * Records the argument as a file path and answers with a fixed content Uri under
         * EXTRA_STREAM; the other provider methods are inert.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            file = new File(arg);
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return b;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraAsksForStorageThenCapturesIntoFilesDir() throws Exception {
        // Registering the provider under the MediaStore authority routes the app's call() here.
        Media m = Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY).get();
        MainActivity a = home();
        // A denied answer shows one toast and starts no capture.
        camera(a, PackageManager.PERMISSION_DENIED);
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        camera(a, PackageManager.PERMISSION_GRANTED);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        assertEquals(1888, r.requestCode);
        assertEquals("content", ((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // Writes bytes into the recorded file as the camera would before it reports RESULT_OK; the
        // opened search screen must get a file in the files dir holding exactly these bytes.
        Files.write(m.file.toPath(), new byte[]{1, 2});
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        Intent i = opened(ImageSearchActivity.class);
        File shot = new File(((Uri) i.getParcelableExtra(KEY)).getPath());
        assertEquals(dir, shot.getParentFile());
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(shot.toPath()));
    }

    @Test
    public void galleryPickCopiedIntoFilesDirAndOpened() throws Exception {
        MainActivity a = home();
        a.findViewById(R.id.llBtnSelectSource).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llBtnGallery).performClick();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Gallery picks come back under request code 9162.
        assertEquals(9162, r.requestCode);
        File picked = new File(TestSupport.app().getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{7, 8, 9});
        // The pick is copied to a gallery_*.jpg file in the files dir, but the search screen is
        // opened with the original picked Uri.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File[] copies = dir.listFiles((d, name) -> name.startsWith("gallery_") && name.endsWith(".jpg"));
        assertEquals(1, copies.length);
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(copies[0].toPath()));
        Intent i = opened(ImageSearchActivity.class);
        assertEquals(Uri.fromFile(picked), i.getParcelableExtra(KEY));
    }

    @Test
    public void historyNewestFirstThenBundledAndTapOpensSearch() throws Exception {
        // b.jpg is newer than a.jpg, so it takes the first history slot; two bundled images fill
        // the remaining two.
        File old = file("a.jpg", 1000000L), recent = file("b.jpg", 2000000L);
        MainActivity a = home();
        ImageView[] v = new ImageView[4];
        int[] ids = {R.id.img_history_1, R.id.img_history_2, R.id.img_history_3, R.id.img_history_4};
        for (int k = 0; k < 4; k++) v[k] = a.findViewById(ids[k]);
        // Thumbnails load in the background and each view's tag holds its Uri; once the fourth tag
        // is set, all four slots are filled.
        TestSupport.waitFor("thumbnails", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return v[3].getTag() != null;
        });
        assertEquals(Uri.fromFile(recent), v[0].getTag());
        assertEquals(Uri.fromFile(old), v[1].getTag());
        String res = "android.resource://" + a.getPackageName() + "/";
        assertEquals(Uri.parse(res + R.drawable.img3), v[2].getTag());
        assertEquals(Uri.parse(res + R.drawable.img4), v[3].getTag());
        for (ImageView iv : v) assertNotNull(iv.getDrawable());
        v[0].performClick();
        Intent i = opened(ImageSearchActivity.class);
        assertEquals(Uri.fromFile(recent), i.getParcelableExtra(KEY));
    }

    @Test
    public void cleanupKeepsNewestFour() throws Exception {
        // Modification times are 1000000 × ((k·5) mod 7): f1 5, f2 3, f3 1, f4 6, f5 4, f6 2; the
        // newest four are f4, f1, f5 and f2, so f3 and f6 are deleted.
        for (int k = 1; k <= 6; k++) file("f" + k, 1000000L * ((k * 5) % 7));
        home();
        TestSupport.waitFor("cleanup", () -> dir.list().length == 4);
        String[] left = dir.list();
        Arrays.sort(left);
        assertArrayEquals(new String[]{"f1", "f2", "f4", "f5"}, left);
    }

    @Test
    public void appsButtonAndMenuOpenAppListHelpAndAbout() {
        MainActivity a = home();
        // The apps button opens the app list.
        a.findViewById(R.id.btn_go_apps).performClick();
        opened(AppListActivity.class);
        for (int item : new int[]{R.id.action_help, R.id.action_about}) {
            shadowOf(a).clickMenuItem(item);
            Class<? extends Activity> c = item == R.id.action_help ? HelpActivity.class : About.class;
            // Each menu screen is built from the intent the menu item started, so the test goes
            // through the real extras; its background image must load.
            Activity s = Robolectric.buildActivity(c, opened(c)).setup().get();
            ImageView bg = s.findViewById(R.id.imgBackground);
            TestSupport.waitFor("background", () -> bg.getDrawable() != null);
        }
    }
}
