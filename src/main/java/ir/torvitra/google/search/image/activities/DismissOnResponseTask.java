/*
 * Posted to the UI thread as soon as any app list response arrives, to dismiss the progress
 * dialog.
 */
package ir.torvitra.google.search.image.activities;

class DismissOnResponseTask implements Runnable {
    final AppListFetchCallback parent;
    DismissOnResponseTask(AppListFetchCallback parent) {
        this.parent = parent;
    }
    @Override public void run() {
        parent.dialog.dismiss();
    }
}
