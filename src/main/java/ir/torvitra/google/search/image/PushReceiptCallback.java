/*
 * OkHttp callback for the push receipt request that only writes the outcome to the log under the
 * tag notif.
 */
package ir.torvitra.google.search.image;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Logs how the push receipt report ended; nothing else waits for it.
 */
class PushReceiptCallback implements Callback {
    final NotificationService service;
    PushReceiptCallback(NotificationService service) {
        this.service = service;
    }
    /**
     * Only network failures and cancellation arrive here; HTTP error codes arrive in onResponse
     * with their status.
     */
    @Override public void onFailure(Call call, IOException e) {
        Log.i("notif", "push receipt not sent: " + e);
    }
    @Override public void onResponse(Call call, Response response) {
        Log.i("notif", "push receipt sent: " + response.code());
        // The body is never read, so closing the response releases its connection.
        response.close();
    }
}
