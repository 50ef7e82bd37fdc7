/*
 * Collects the containers waiting on one shared request; when the last one leaves, that request is
 * cancelled.
 */
package com.sigmob.image;

import com.sigmob.network.BaseRequest;

import java.util.ArrayList;
import java.util.List;

class CacheEntry {
    final List<ImageContainer> listeners = new ArrayList<>();
    private final BaseRequest<?> request;

    public CacheEntry(BaseRequest<?> request, ImageContainer imageContainer) {
        this.request = request;
        this.listeners.add(imageContainer);
    }

    public void addListener(ImageContainer imageContainer) {
        this.listeners.add(imageContainer);
    }

    /**
     * Returns true only when the list became empty and the request was cancelled, which tells the
     * caller to drop its map entry.
     */
    public boolean removeListener(ImageContainer imageContainer) {
        this.listeners.remove(imageContainer);
        if (this.listeners.size() == 0) {
            this.request.cancel();
            return true;
        } else {
            return false;
        }
    }
}
