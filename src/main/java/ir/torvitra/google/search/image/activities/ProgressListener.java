/*
 * Receives download progress: bytes read so far, the expected total, and whether reading has
 * finished.
 */
package ir.torvitra.google.search.image.activities;

interface ProgressListener {
    void onProgress(long bytesRead, long totalBytes, boolean done);
}
