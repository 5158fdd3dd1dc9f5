/*
 * Application subclass that sets up the device id and Parse state before App.onCreate runs, so
 * each Robolectric start initializes Parse from scratch.
 */
package ir.torvitra.google.search.image;

import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * The app as the Robolectric host starts it: it gives the device the ANDROID_ID that a phone
 * always has, and, since Parse keeps its plugins for the whole JVM, drops the previous start's
 * before App.onCreate initializes Parse again.
 */
public class HostApp extends App {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "host-device-1");
        try {
            // ParsePlugins.reset is not public, so reflection reaches it. Any reflective failure
            // stops start-up with IllegalStateException rather than going on with the old plugins.
            Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Must come last, because the id and the reset have to be in place before the parent's
        // start-up reads them.
        super.onCreate();
    }
}
