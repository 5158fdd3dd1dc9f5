/*
 * Runs a web image search for the text in the dialog's field. An empty field gets an error
 * message, and the dialog stays open. Otherwise the text is encoded into a search URL and opened
 * with ACTION_VIEW, and the dialog closes.
 */
package ir.torvitra.google.search.image.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

class SearchClickListener implements View.OnClickListener {
    final MainActivity activity;
    final EditText editText;
    final Dialog dialog;
    SearchClickListener(MainActivity activity, EditText editText, Dialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }
    @Override public void onClick(View v) {
        final String input = editText.getText().toString();
        if (TextUtils.isEmpty(input)) {
            editText.setError("\u0639\u0628\u0627\u0631\u062f \u0645\u0648\u0631\u062f\u0646\u0638\u0631 \u0628\u0631\u0627\u06cc \u062c\u0633\u062a\u062c\u0648 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
        } else {
            // Uri.encode escapes the input before it replaces @@@QUERY@@@, so "red car" becomes
            // q=red%20car.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.google.com/search?q=@@@QUERY@@@&safe=off&site=imghp&source=lnms&tbm=isch".replace("@@@QUERY@@@",Uri.encode(input)))));
            dialog.dismiss();
        }
    }
}
