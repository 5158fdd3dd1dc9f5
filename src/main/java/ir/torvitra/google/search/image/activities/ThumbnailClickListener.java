/*
 * Opens ImageSearchActivity for a tapped thumbnail. It passes the Uri stored in the view's tag
 * under the "ir.torvitra.intent.key.imageUri" extra.
 */
package ir.torvitra.google.search.image.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ThumbnailClickListener implements View.OnClickListener {
    final ThumbnailBindTask parent;
    ThumbnailClickListener(ThumbnailBindTask parent) {
        this.parent = parent;
    }
    @Override public void onClick(View v) {
        Intent searchIntent = new Intent(parent.parent.activity, ImageSearchActivity.class);
        // The cast relies on ThumbnailBindTask having stored a Uri as the tag.
        searchIntent.putExtra("ir.torvitra.intent.key.imageUri", (Uri) v.getTag());
        parent.parent.activity.startActivity(searchIntent);
    }
}
