/*
 * An OkHttp interceptor that lets the request proceed, then replaces the response body with a
 * ProgressResponseBody that wraps the original. Reading the body then reports progress to the
 * listener.
 */
package ir.torvitra.google.search.image.activities;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

class ProgressInterceptor implements Interceptor {

    final ImageSearchActivity activity;
    final ProgressListener progressListener;

    ProgressInterceptor(ImageSearchActivity activity, ProgressListener progressListener) {
        this.activity = activity;
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Progress is reported only while the body is read, after the headers arrive. newBuilder
        // keeps the original status and headers.
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder()
                .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                .build();
    }
}
