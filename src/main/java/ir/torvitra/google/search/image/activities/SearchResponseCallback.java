/*
 * Handles the upload's HTTP reply on OkHttp's callback thread. In both outcomes the search button
 * is re-enabled on the UI thread. A failure or an unsuccessful status sets search state 3. A
 * successful reply is parsed as JSON for file_path and error. When error is false, it opens a
 * Google search-by-image URL for that path in Chrome, and a dialog is shown if Chrome is missing.
 */
package ir.torvitra.google.search.image.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class SearchResponseCallback implements Callback {

    final ImageSearchActivity activity;

    SearchResponseCallback(ImageSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {

        enableButtonOnUiThread();

        activity.setSearchState(3);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        activity.runOnUiThread(new EnableButtonOnResponseTask(this));

        // A non-2xx status closes the response, which releases its connection, and returns before
        // the body is read.
        if (!response.isSuccessful()) {
            activity.setSearchState(3);
            response.close();
            return;
        }

        final String responseString = response.body().string();

        System.out.println(responseString);

        activity.setSearchState(4);

        JSONObject jsonObject = null;
        String filePath = "";
        // Starts as true, so a parse failure or a missing key leaves state 3 set and opens
        // nothing.
        boolean hasError = true;

        try {
            jsonObject = new JSONObject(responseString);

            if (jsonObject != null) {

                try {

                    filePath = jsonObject.getString("file_path");
                    hasError = jsonObject.getBoolean("error");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (hasError) {
            activity.setSearchState(3);
        }

        else {

            final String url = "https://www.google.com.sg/searchbyimage?image_url=" + filePath + "&btnG=Search+by+image&image_content=&filename=\n";

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Pinning the Chrome package makes startActivity throw ActivityNotFoundException when
            // Chrome is not installed. The dialog's continue button later clears this package.
            i.setPackage("com.android.chrome");

            try {
                activity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                // Dialogs must be shown on the UI thread, and this callback runs on OkHttp's
                // thread.
                activity.runOnUiThread(new ChromeMissingDialogTask(this, i));
            }
        }
    }

    private void enableButtonOnUiThread() {
        activity.runOnUiThread(new EnableButtonOnFailureTask(this));
    }
}
