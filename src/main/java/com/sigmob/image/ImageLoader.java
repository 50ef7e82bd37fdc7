package com.sigmob.image;

import android.graphics.Bitmap;
import android.support.annotation.MainThread;
import android.widget.ImageView;

import com.sigmob.network.BaseRequest;
import com.sigmob.network.NetworkRequestQueue;
import com.sigmob.network.RequestErrorListener;
import com.sigmob.network.ResponseListener;

import java.util.HashMap;

/**
 * Loads bitmaps on the main thread, serving cache hits at once and sharing one network request
 * among all callers with the same cache key.
 */
public class ImageLoader {
    private NetworkRequestQueue requestQueue;
    private BitmapCache bitmapCache;

    public ImageLoader() {
    }

    HashMap<String, CacheEntry> inFlight;
    HashMap<String, CacheEntry> deferred;

    /**
     * Key covers size, scale type and URL, so one URL at two sizes is cached separately; e.g.
     * 100x50 CENTER_INSIDE gives "#W100#H50#S" plus the ordinal plus the URL.
     */
    private static String createCacheKey(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        return (new StringBuilder(url.length() + 12)).append("#W").append(maxWidth).append("#H").append(maxHeight).append("#S").append(scaleType.ordinal()).append(url).toString();
    }

    public ImageContainer load(String requestUrl, ImageListener listener) {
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
        if (cachedBitmap != null) {
            // A cache hit gets no cache key or listener, so cancelRequest on it does nothing.
            container = new ImageContainer(this, cachedBitmap, requestUrl, (String)null, (ImageListener)null);
            listener.onResponse(container, true);
            return container;
        } else {
            container = new ImageContainer(this, (Bitmap)null, requestUrl, cacheKey, listener);
            // The caller is told once up front with an empty container, so it can show a
            // placeholder before the bitmap arrives.
            listener.onResponse(container, true);
            CacheEntry entry = (CacheEntry)this.inFlight.get(cacheKey);
            if (entry != null) {
                // A request for this key is already running; this container joins it and no second
                // request is sent.
                entry.addListener(container);
                return container;
            } else {
                BaseRequest<Bitmap> newRequest = this.createRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);
                // With no request queue, nothing is sent and nothing is recorded in flight.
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
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new RequestErrorListener() {
        });
    }

}
