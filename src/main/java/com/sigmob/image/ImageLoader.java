/*
 * Loads bitmaps through a cache and a network queue, merging concurrent loads of the same URL,
 * size and scale type. load answers from the cache at once, or reports a null bitmap immediately
 * and then joins or starts a request tracked in inFlight. On success the bitmap is cached and the
 * entry moves to deferred until a main-looper post hands it to every remaining container; on error
 * the entry is dropped and each listener gets the error. ImageContainer.cancelRequest edits both
 * maps to remove its container.
 */
package com.sigmob.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.widget.ImageView;

import com.sigmob.network.BaseRequest;
import com.sigmob.network.NetworkRequestQueue;
import com.sigmob.network.RequestErrorListener;
import com.sigmob.network.ResponseListener;

import java.util.HashMap;

public class ImageLoader {
    private NetworkRequestQueue requestQueue;
    private BitmapCache bitmapCache;

    public ImageLoader(NetworkRequestQueue requestQueue, BitmapCache bitmapCache) {
        this.requestQueue = requestQueue;
        this.bitmapCache = bitmapCache;
    }

    /**
     * Entries for requests still downloading, keyed by cache key; a second load of the same key
     * joins the entry instead of queuing another request.
     */
    HashMap<String, CacheEntry> inFlight = new HashMap<>();
    /**
     * Entries whose bitmap is already cached but whose posted delivery has not run yet.
     */
    HashMap<String, CacheEntry> deferred = new HashMap<>();

    /**
     * Limits and scale type go before the URL, so each decode size of one URL is cached apart;
     * e.g. limits 100x50 give "#W100#H50#S", then the ordinal, then the URL.
     */
    private static String createCacheKey(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        return (new StringBuilder(url.length() + 12)).append("#W").append(maxWidth).append("#H").append(maxHeight).append("#S").append(scaleType.ordinal()).append(url).toString();
    }

    public ImageContainer load(String requestUrl, ImageListener listener) {
        // Zero limits leave ImageRequest's downscaling off.
        return this.load(requestUrl, listener, 0, 0);
    }

    public ImageContainer load(String requestUrl, ImageListener imageListener, int maxWidth, int maxHeight) {
        return this.load(requestUrl, imageListener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE);
    }

    @MainThread
    public ImageContainer load(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        ThreadChecker.checkMainThread();
        String cacheKey = createCacheKey(requestUrl, maxWidth, maxHeight, scaleType);
        Bitmap cachedBitmap = this.bitmapCache.get(cacheKey);
        ImageContainer container;
        // On a hit the container has no key or listener, so cancelling it later does nothing.
        if (cachedBitmap != null) {
            container = new ImageContainer(this, cachedBitmap, requestUrl, null, null);
            listener.onResponse(container, true);
            return container;
        } else {
            // On a miss the container keeps the key and listener for cancelRequest, and the
            // listener first hears synchronously with a null bitmap.
            container = new ImageContainer(this, null, requestUrl, cacheKey, listener);
            listener.onResponse(container, true);
            CacheEntry entry = this.inFlight.get(cacheKey);
            if (entry != null) {
                entry.addListener(container);
                return container;
            } else {
                BaseRequest<Bitmap> newRequest = this.createRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);
                // With no queue nothing is registered, so that null-bitmap call is the only one
                // the listener gets.
                if (this.requestQueue != null) {
                    this.requestQueue.add(newRequest);
                    this.inFlight.put(cacheKey, new CacheEntry(newRequest, container));
                }
                return container;
            }
        }
    }

    protected BaseRequest<Bitmap> createRequest(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
        return new ImageRequest(requestUrl, new ResponseListener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new RequestErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                onGetImageError(cacheKey, error);
            }
        });
    }

    /**
     * Caches the bitmap and moves the entry to deferred; its containers get the bitmap in a later
     * main-thread message, so a cancel made before then still stops the delivery.
     */
    private void onGetImageSuccess(final String cacheKey, Bitmap bitmap) {
        this.bitmapCache.put(cacheKey, bitmap);
        // If every container cancelled first, the entry is already gone and only the cache is
        // filled.
        CacheEntry entry = this.inFlight.remove(cacheKey);
        if (entry != null) {
            this.deferred.put(cacheKey, entry);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(cacheKey, bitmap);
                }
            });
        }
    }

    private void deliver(String cacheKey, Bitmap bitmap) {
        // Taking the entry out here means containers cancelled since the post are already off its
        // list and get no callback.
        CacheEntry entry = this.deferred.remove(cacheKey);
        if (entry != null) {
            for (ImageContainer container : entry.listeners) {
                container.bitmap = bitmap;
                container.listener.onResponse(container, false);
            }
        }
    }

    /**
     * Drops the in-flight entry, so a later load tries again, and hands the error to each waiting
     * listener.
     */
    private void onGetImageError(String cacheKey, Exception error) {
        CacheEntry entry = this.inFlight.remove(cacheKey);
        if (entry != null) {
            for (ImageContainer container : entry.listeners) {
                container.listener.onErrorResponse(error);
            }
        }
    }

}
