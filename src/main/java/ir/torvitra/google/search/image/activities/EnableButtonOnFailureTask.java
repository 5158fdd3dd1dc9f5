/*
 * Re-enables the activity's search button. The HTTP failure callback posts it to the UI thread,
 * because views must be changed there.
 */
package ir.torvitra.google.search.image.activities;

class EnableButtonOnFailureTask implements Runnable {

    final SearchResponseCallback parentCallback;

    EnableButtonOnFailureTask(SearchResponseCallback parentCallback) {
        this.parentCallback = parentCallback;
    }

    @Override
    public void run() {
        parentCallback.activity.searchButton.setEnabled(true);
    }
}
