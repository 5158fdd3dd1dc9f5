/*
 * Sets a boolean preference to true once an HTTP call gets any response, including error statuses.
 * A network failure leaves the preference unchanged.
 */
package ir.torvitra.google.search.image.activities;

import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class MarkPreferenceCallback implements Callback {
    final AppDetailsActivity activity;
    final SharedPreferences preferences;
    final String key;
    MarkPreferenceCallback(AppDetailsActivity activity, SharedPreferences preferences, String key) {
        this.activity = activity;
        this.preferences = preferences;
        this.key = key;
    }
    @Override public void onFailure(Call call, IOException e) {
    }
    @Override public void onResponse(Call call, Response response) {
        preferences.edit().putBoolean(key,true).apply();
        // The response is closed after the flag is queued, which releases its connection; apply
        // writes asynchronously.
        response.close();
    }
}
