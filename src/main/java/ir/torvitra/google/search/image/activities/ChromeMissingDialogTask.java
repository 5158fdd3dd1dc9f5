/*
 * Runs on the UI thread when Chrome cannot open the search result. It builds an alert that offers
 * to install Chrome from Cafe Bazaar or to continue with any app that can handle the held intent.
 * Both buttons get this task, which gives them the activity and the intent.
 */
package ir.torvitra.google.search.image.activities;

import android.app.AlertDialog;
import android.content.Intent;

class ChromeMissingDialogTask implements Runnable {

    final SearchResponseCallback parentCallback;
    final Intent intent;

    ChromeMissingDialogTask(SearchResponseCallback parentCallback, Intent intent) {
        this.parentCallback = parentCallback;
        this.intent = intent;
    }

    @Override
    public void run() {

        AlertDialog.Builder builder = new AlertDialog.Builder(parentCallback.activity);
        builder.setTitle("Chrome نصب نیست !");
        builder.setMessage("مرورگر chrome  روی دستگاه شما نصب نیست. ممکن است جستجوی شما نتیجه\u200cای نداشته باشد!");
        // Because the dialog is non-cancelable, back presses and outside taps do not close it, so
        // the user must choose one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(
                "نصب از بازار",
                new BazaarInstallClickListener(this));

        builder.setNegativeButton(
                "ادامه",
                new ChromeFallbackClickListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }
}
