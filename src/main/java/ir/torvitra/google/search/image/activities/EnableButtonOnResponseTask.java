/*
 * Re-enables the activity's search button. It is posted to the UI thread as soon as an HTTP
 * response arrives, before the response status is checked.
 */
package ir.torvitra.google.search.image.activities;

class EnableButtonOnResponseTask implements Runnable {

    final SearchResponseCallback parentCallback;

    EnableButtonOnResponseTask(SearchResponseCallback parentCallback) {
        this.parentCallback = parentCallback;
    }

    @Override
    public void run() {
        parentCallback.activity.searchButton.setEnabled(true);
    }
}
