/*
 * Cache contract the loader checks before fetching and fills after decoding.
 */
package com.sigmob.image;

import android.graphics.Bitmap;

public interface BitmapCache {
    Bitmap get(String cacheKey);

    Bitmap put(String cacheKey, Bitmap bitmap);
}
