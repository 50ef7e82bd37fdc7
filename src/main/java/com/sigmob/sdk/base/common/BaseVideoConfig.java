/*
 * Abstract, serializable description of one video ad. It stores the duration, description,
 * progress and tracker configuration, and declares the skip time and the start and played reports
 * sent for a given playhead. How progress maps onto a video length is left to subclasses.
 */
package com.sigmob.sdk.base.common;

import android.content.Context;

import com.sigmob.sdk.base.common.util.TrackerConfig;
import com.sigmob.sdk.base.models.AdUnit;

import java.io.Serializable;

/**
 * Settings and playback reports of a video ad.
 */
public abstract class BaseVideoConfig implements Serializable {
    protected int duration;
    protected String description;
    protected TrackerConfig trackerConfig;
    protected int progress;

    public abstract int getDuration();

    public abstract void setDuration(int duration);

    public abstract String getDescription();

    public abstract TrackerConfig getTrackerConfig();

    public abstract int getSkipTime();

    public abstract void setSkipTime(int skipTime);

    public abstract int getProgress();

    public abstract void setProgress(int progress);

    public abstract int applyProgress(int videoLengthMillis);

    public abstract void reportStart(Context context, int playHead, AdUnit currentAdResponse);

    public abstract void onPlayed(Context context, int playHead, AdUnit currentAdResponse);
}
