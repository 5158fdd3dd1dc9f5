package ir.torvitra.google.search.image.activities;

import android.content.DialogInterface;

class ChromeFallbackClickListener implements DialogInterface.OnClickListener {

    final ChromeMissingDialogTask parentDialog;

    ChromeFallbackClickListener(ChromeMissingDialogTask parentDialog) {
        this.parentDialog = parentDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // if user doesn't want to install Chrome
        // open the search with any other app that can handle it

        parentDialog.intent.setPackage(null);
        // With no package set, the system can resolve any app for the view intent. If none exists,
        // startActivity throws ActivityNotFoundException.
        parentDialog.parentCallback.activity.startActivity(parentDialog.intent);

        dialog.cancel();
    }
}
