package com.sigmob.sdk.base.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.sigmob.image.BitmapCache;
import com.sigmob.image.ImageLoader;
import com.sigmob.network.NetworkRequestQueue;

/**
 * The process's one request queue and one image loader, made on first use.
 */
public final class ImageLoaderHolder {
    private static NetworkRequestQueue requestQueue;
    private static ImageLoader imageLoader;

    private ImageLoaderHolder() {
    }

    /**
     * Synchronized so that threads racing the first call share one queue.
     */
    public static synchronized NetworkRequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new NetworkRequestQueue();
        }
        return requestQueue;
    }

    public static synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // The cache limit is an eighth of the heap in bytes; e.g. a 256 MB max gives 32 MB.
            imageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache((int) (Runtime.getRuntime().maxMemory() / 8)));
        }
        return imageLoader;
    }

    /**
     * Holds bitmaps up to a total byte size, dropping the least recently used.
     */
    private static final class LruBitmapCache extends LruCache<String, Bitmap> implements BitmapCache {
        LruBitmapCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes are in bytes to match the byte limit; counting entries would ignore it.
            return value.getByteCount();
        }
    }
}
