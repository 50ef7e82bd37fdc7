/*
 * A tracking event tied to a playback fraction; in QuartileTracker its URL field holds an AdEvent
 * name. compareTo orders events by that fraction, so sorting puts 0.25 before 0.5. Comparing with
 * any object that is not a QuartileEvent throws ClassCastException from the cast. The fraction is
 * checked at construction and cannot be negative.
 */
package com.sigmob.sdk.ad;

import android.support.annotation.NonNull;

import com.sigmob.sdk.base.common.util.Preconditions;

import java.io.Serializable;
import java.util.Locale;

public class QuartileEvent extends TrackingEvent implements Serializable, Comparable {

    private final float progress;

    QuartileEvent(@NonNull EventType type, @NonNull final String url, final float progress) {
        super(type, url, null);
	// NaN fails this check as well, so every stored progress is comparable.
	Preconditions.checkArgument(progress >= .0f);

        this.progress = progress;
    }

    QuartileEvent(@NonNull final String url, final float progress) {
       this(EventType.QUARTILE_EVENT, url, progress);
    }

    private float getProgress() {
        return progress;
    }

    public int compareProgress(@NonNull QuartileEvent that) {

        float thatProgress = that.getProgress();

        // Both floats widen to double without loss, so the order matches a plain float comparison.
        return Double.compare(this.getProgress(), thatProgress);
    }

    @Override
    public int compareTo(@NonNull final Object other) {
        return compareProgress((QuartileEvent) other);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%2f: %s", this.progress, this.getUrl());
    }
}
