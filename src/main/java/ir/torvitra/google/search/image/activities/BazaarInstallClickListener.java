/*
 * Positive-button handler of the missing-Chrome dialog. It opens the Cafe Bazaar page for the
 * Chrome package with a view intent, started from the activity behind the search callback.
 */
package ir.torvitra.google.search.image.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class BazaarInstallClickListener implements DialogInterface.OnClickListener {

    final ChromeMissingDialogTask parentDialog;

    BazaarInstallClickListener(ChromeMissingDialogTask parentDialog) {
        this.parentDialog = parentDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // if the user wants to install chrome from Cafe Bazaar
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://cafebazaar.ir/app/com.android.chrome/?l=fa"));
        parentDialog.parentCallback.activity.startActivity(intent);
        // The dialog was built non-cancelable, so the user's button press is what closes it here.
        dialog.cancel();
    }
}
