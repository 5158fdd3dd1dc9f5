/*
 * Posted to the UI thread when the app list request fails, to dismiss its progress dialog.
 */
package ir.torvitra.google.search.image.activities;

class DismissOnFailureTask implements Runnable {
    final AppListFetchCallback parent;
    DismissOnFailureTask(AppListFetchCallback parent) {
        this.parent = parent;
    }
    @Override public void run() {
        parent.dialog.dismiss();
    }
}
