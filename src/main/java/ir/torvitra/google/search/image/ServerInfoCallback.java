/*
 * Handles the reply to the device-info request posted from App.onCreate. A successful, non-empty
 * JSON body updates the in-memory slider and caches the slider, notification and apps JSON in
 * App.getPrefs. Keys that are absent or of the wrong type leave earlier cached values untouched.
 */
package ir.torvitra.google.search.image;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ServerInfoCallback implements Callback {

    final App app;
    ServerInfoCallback(App app) {
        this.app = app;
    }

    /**
     * Network failures are ignored, leaving the slider restored from preferences in place.
     */
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        Log.i("NOTIF", "response received");

        if (response.isSuccessful()) {

            String jsonData = response.body().string();

            if (!TextUtils.isEmpty(jsonData)) {
                // print json data for debug
                Log.i("NOTIF", jsonData);

                try {
                    JSONObject info = new JSONObject(jsonData);

                    if (info.has("slider"))
                    {
                        // getJSONArray throws if slider is not an array, which also skips the
                        // notification and apps updates below.
                        App.slider = info.getJSONArray("slider");
                        App.getPrefs().edit().putString("slider_json", App.slider.toString()).apply();

                        info.remove("slider");
                    }

                    if (info.has("notification") && info.get("notification") instanceof JSONObject)
                    {
                        String notifJson = info.getJSONObject("notification").toString();
                        App.getPrefs().edit().putString("notif_json", notifJson).apply();
                    }

                    if (info.has("apps") && info.get("apps") instanceof JSONObject)
                    {
                        String appListJson = info.getJSONObject("apps").toString();
                        App.getPrefs().edit().putString("app_list_json", appListJson).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Unsuccessful responses, whose body is never read, are closed here as well.
        response.close();
    }
}
