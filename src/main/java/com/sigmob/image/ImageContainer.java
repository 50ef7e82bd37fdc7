/*
 * Handle returned by load: it holds the bitmap once delivered and lets the caller leave a shared
 * pending request.
 */
package com.sigmob.image;

import android.graphics.Bitmap;
import android.support.annotation.MainThread;

public class ImageContainer {
    final ImageLoader loader;
    Bitmap bitmap;
    final ImageListener listener;
    private final String requestUrl;
    private final String cacheKey;

    public ImageContainer(ImageLoader imageLoader, Bitmap bitmap, String requestUrl, String cacheKey, ImageListener listener) {

        this.loader = imageLoader;
        this.bitmap = bitmap;
        this.requestUrl = requestUrl;
        this.cacheKey = cacheKey;
        this.listener = listener;
    }

    @MainThread
    public void cancelRequest() {
        ThreadChecker.checkMainThread();
        // Containers served straight from the cache have no listener, so cancelling them does
        // nothing.
        if (this.listener != null) {
            CacheEntry entry = this.loader.inFlight.get(this.cacheKey);
            if (entry != null) {
                // The request is cancelled only once no container waits on it, and then the key is
                // freed so a later load starts afresh.
                if (entry.removeListener(this)) {
                    this.loader.inFlight.remove(this.cacheKey);
                }
            } else {
                // After success the entry waits in deferred for its posted delivery; leaving it
                // there stops this container's callback.
                entry = this.loader.deferred.get(this.cacheKey);
                if (entry != null) {
                    entry.removeListener(this);
                    if (entry.listeners.size() == 0) {
                        this.loader.deferred.remove(this.cacheKey);
                    }
                }
            }

        }
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
