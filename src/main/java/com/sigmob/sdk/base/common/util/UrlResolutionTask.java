/*
 * Resolves a URL's redirect chain on a new thread and posts the result to the main looper. Success
 * carries the last URL reached; failure carries the original URL and the IOException. resolve
 * makes at most MAX_REDIRECTS requests, each with automatic redirects turned off, so that it can
 * read every Location header itself and stop at a non-http(s) target.
 */
package com.sigmob.sdk.base.common.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows a URL's HTTP redirects off the main thread, stopping at a URL that is not http(s).
 */
public final class UrlResolutionTask {
    private static final int MAX_REDIRECTS = 10;
    private static final int TIMEOUT_MS = 10000;

    private UrlResolutionTask() {
    }

    public static void getResolvedUrl(@NonNull final String url, @NonNull final UrlResolutionListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String resolved = resolve(url);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(resolved);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(url, e);
                        }
                    });
                }
            }
        }, "sigmob-url-resolution").start();
    }

    private static String resolve(String url) throws IOException {
        String current = url;
        // The loop stops once the current URL is not http(s) or after ten hops; after the tenth
        // hop, the last Location is returned without being requested.
        for (int i = 0; i < MAX_REDIRECTS && UrlHandler.isHttp(current); i++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
            try {
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                // A non-3xx status, or a 3xx without a Location header, means the current URL is
                // the destination.
                if (code < 300 || code >= 400 || location == null) {
                    return current;
                }
                // A redirect to another scheme, such as a deep link, ends the chain with that URL.
                current = Uri.parse(location).isRelative() ? new URL(new URL(current), location).toString() : location;
            } finally {
                // Disconnecting in finally frees each hop's connection on return and on exception
                // alike.
                connection.disconnect();
            }
        }
        return current;
    }
}
