/*
 * Counts bytes as they are read from a response body. After every read, it reports the running
 * total, the body's declared length and a done flag to the owner's listener.
 */
package ir.torvitra.google.search.image.activities;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

class ProgressForwardingSource extends ForwardingSource {
    final ProgressResponseBody owner;
    long totalBytesRead = 0;
    ProgressForwardingSource(ProgressResponseBody owner, Source source) {
        super(source);
        this.owner = owner;
    }
    @Override public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // A read of -1 marks the end of the stream, so it adds nothing and sets done. For example,
        // reads of 8192 and 100 bytes report totals of 8192 and then 8292.
        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
        owner.listener.onProgress(totalBytesRead, owner.body.contentLength(), bytesRead == -1);
        return bytesRead;
    }
}
