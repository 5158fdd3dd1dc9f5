/*
 * Checks that the package's launch intent resolves to MainActivity, that the running application
 * is the app's App class, and that the activity built from that intent shows the slider and the
 * ask button.
 */
package ir.torvitra.google.search.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.torvitra.google.search.image.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensHomeThroughTheRealApp() throws Exception {
        assertTrue(TestSupport.app() instanceof App);
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // Loads the class by the name from the launch intent, so the manifest entry is what gets
        // built.
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.slider).getVisibility());
        assertTrue(home.findViewById(R.id.btn_go_ask).isShown());
    }
}
