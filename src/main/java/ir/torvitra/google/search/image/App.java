/*
 * Sets up process-wide state when the app starts: a private preferences store, crash reporting,
 * the Parse installation, a default font, and the slider array restored from its cached JSON. It
 * then posts device details to the info endpoint without waiting for the reply. ServerInfoCallback
 * later replaces the static slider and writes fresh JSON back through getPrefs, so readers see the
 * last cached values until a response arrives.
 */
package ir.torvitra.google.search.image;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.parse.Parse;
import com.parse.ParseInstallation;

import io.fabric.sdk.android.Fabric;

import ir.torvitra.google.search.image.utils.AppUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;

public class App extends Application {

    static JSONArray slider = new JSONArray();
    /**
     * Never returns null: it falls back to a new empty array, so callers can iterate without a
     * null check.
     */
    public static JSONArray getSlider(){
        if (slider != null)
            return slider;
        else
            return new JSONArray();
    }

    public static SharedPreferences prefs;
    public static SharedPreferences getPrefs(){
        return prefs;
    }
    @Override public void onCreate() {
        super.onCreate();
        // Must be set before the request below, because the callback writes its results through
        // getPrefs.
        prefs = getSharedPreferences(getPackageName() + "prefs", Context.MODE_PRIVATE);

        Fabric.with(this, new Crashlytics());

        Parse.initialize(this);
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("installation", installation.getInstallationId());
        Log.d("Installation", installation.getInstallationId());
        installation.saveInBackground();

        AppUtils.setDefaultFont(this, "SERIF", "fonts/IRANSans.ttf");

        // An empty or missing cache leaves the initial empty array in place, and malformed JSON is
        // logged and ignored in the same way.
        String sliderJson = prefs.getString("slider_json", "");
        if (!TextUtils.isEmpty(sliderJson))
        try {
            slider = new JSONArray(sliderJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            Request request = new Request.Builder()
                    .url("https://api.service.example/info")
                    .post(new FormBody.Builder()
                            .add("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                            .add("campaign", AppUtils.getCampaign())
                            .add("version_code", AppUtils.getVersionCode(getApplicationContext()) + "")
                            .add("operator", AppUtils.getOperator(getApplicationContext()) + "")
                            .add("android_version", AppUtils.getAndroidVersion() + "")
                            .build())
                    .build();
            // The call is enqueued, so onCreate returns without waiting, and any exception while
            // building the request only prints a trace.
            new OkHttpClient()
                    .newCall(request)
                    .enqueue(new ServerInfoCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
