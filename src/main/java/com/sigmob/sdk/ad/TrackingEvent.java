/*
 * Serializable tracking URL tagged with an event type and a triggered flag, so callers can fire
 * each event once.
 */
package com.sigmob.sdk.ad;

import android.support.annotation.NonNull;

import com.sigmob.sdk.base.common.util.Preconditions;

import java.io.Serializable;

public class TrackingEvent implements Serializable {
    @NonNull
    private final EventType type;
    @NonNull
    private final String url;
    private final String payload;
    /**
     * Starts false, and nothing here clears it once markTriggered sets it.
     */
    private boolean triggered;

    /**
     * Public callers can only create plain TRACKING_URL events with no payload.
     */
    public TrackingEvent(@NonNull String url) {
        this(EventType.TRACKING_URL, url, null);
    }

    TrackingEvent(@NonNull EventType type, @NonNull String url, @NonNull String payload) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(url);
        this.type = type;
        this.url = url;
        this.payload = payload;
    }

    @NonNull
    public EventType getType() {
        return this.type;
    }

    @NonNull
    public String getUrl() {
        return this.url;
    }

    public void markTriggered() {
        this.triggered = true;
    }

    public boolean isTriggered() {
        return this.triggered;
    }
}
