package ir.torvitra.google.search.image.activities;

class ProgressListenerImpl implements ProgressListener {

    final ImageSearchActivity activity;

    ProgressListenerImpl(ImageSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {

        System.out.println(bytesRead);
        System.out.println(contentLength);
        System.out.println(done);

        // Multiplying before dividing keeps the integer percent. For example, 512 of 2048 bytes
        // gives 51200/2048 = 25, while 512/2048*100 gives 0. An empty body is all done.
        final long percent = contentLength == 0 ? 100 : 100 * bytesRead / contentLength;

        System.out.format("%d%% done\n", percent);
    }
}
