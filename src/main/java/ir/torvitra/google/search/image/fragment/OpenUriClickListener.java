/*
 * Click listener that hands a stored URI string to the system as an ACTION_VIEW intent.
 */
package ir.torvitra.google.search.image.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

class OpenUriClickListener implements View.OnClickListener {
    final Fragment fragment;
    final String uri;
    OpenUriClickListener(Fragment fragment, String uri) {
        this.fragment = fragment;
        this.uri = uri;
    }
    @Override public void onClick(View v) {
        // Uri.parse does not validate the string. If no installed app handles the intent,
        // startActivity throws ActivityNotFoundException.
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
