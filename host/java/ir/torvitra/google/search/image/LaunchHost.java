/*
 * Robolectric test that drives the app's real start path and prints a text outline of each screen
 * instead of asserting on it. start opens the launcher intent through show and follows one
 * activity that the launch started. It then waits for the info sync to write app_list_json into
 * App's preferences, prints what was stored and opens the launcher again. show runs an activity
 * through its whole start, drains the main looper and walks the window's views with describe. It
 * also prints any dialog that appeared during that start.
 */
package ir.torvitra.google.search.image;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric, the host that plays the phone, creates the real App and opens the
 * manifest's launcher activity against the backend stand-in, then prints each screen that shows:
 * the home screen, what it starts on top, and the home screen opened again once the app's info
 * sync has stored the server's slides, notice and apps.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so this follows whichever activity the
        // manifest declares as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(launch);
        // Only the first activity started after the launch is shown; activities that it starts in
        // turn are not followed.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null && started.getComponent() != null) show(started);

        // Polls every 100 ms for at most 10 s. If the key never appears, the test still goes on
        // and the line below reports "not cached".
        for (int i = 0; i < 100 && !App.getPrefs().contains("app_list_json"); i++) Thread.sleep(100);
        System.out.println("info sync stored: " + App.getSlider().length() + " slides, apps list "
                + (App.getPrefs().contains("app_list_json") ? "cached" : "not cached") + ", notice "
                + App.getPrefs().getString("notif_json", "seen (lastSeen " + App.getPrefs().getLong("lastSeen", 0) + ")"));
        // The second launch reads the data cached by the sync, so its screen can differ from the
        // first.
        show(launch);
    }

    static void show(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the component is not an Activity, and forName
        // throws ClassNotFoundException if the class is not on this classpath.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Taking the latest dialog before the start tells a dialog left over from an earlier
        // screen apart from one that this start opens.
        Dialog before = ShadowDialog.getLatestDialog();
        // setup() runs create, start, postCreate, resume and visible, so the views are attached
        // and laid out as a user would see them.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the main-looper tasks that were posted during start-up before the view tree is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder screen = new StringBuilder("== screen: " + type.getSimpleName() + "\n");
        describe(activity.getWindow().getDecorView(), screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is new and still showing gets printed.
        if (dialog != null && dialog != before && dialog.isShowing()) {
            screen.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), screen);
        }
        System.out.print(screen);
    }

    static void describe(View view, StringBuilder out) {
        // Depth-first walk that prints one line for each toolbar, each non-empty TextView and each
        // ViewPager with an adapter; a view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Toolbar) {
            out.append("  toolbar title: \"").append(((Toolbar) view).getTitle()).append("\"\n");
        } else if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            out.append("  text: ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            out.append("  slider: ").append(((ViewPager) view).getAdapter().getCount()).append(" slides\n");
        }
        // A toolbar's children are skipped because its title is already printed above and a child
        // TextView holds it, so it would print twice.
        if (view instanceof ViewGroup && !(view instanceof Toolbar)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
