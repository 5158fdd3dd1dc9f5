package ir.torvitra.google.search.image;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.torvitra.google.search.image.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void home() throws Exception {
        for (int i = 0; i < 100 && !App.getPrefs().contains("notif_json"); i++) Thread.sleep(100);
        System.out.println("PREFS " + App.getPrefs().getAll());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.slider));
    }
}
