/*
 * Holds plain settings in one eager, process-wide instance, with no validation on any setter.
 * Every field starts at zero except speed, which starts at 1.
 */
package com.sigmob.sdk.base.common;

/**
 * Process-wide video settings that each new VideoAd reads; VideoAd keeps its defaults for values
 * out of range.
 */
public class VideoSettings {
    /**
     * Created when the class loads, so every caller of getInstance shares it and any change
     * persists for the rest of the process.
     */
    private static final VideoSettings INSTANCE = new VideoSettings();

    private int progress;
    private int playMode;
    private float speed = 1;
    private int endMode;
    private int duration;
    private int skipTime;

    public static VideoSettings getInstance() {
        return INSTANCE;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getEndMode() {
        return endMode;
    }

    public void setEndMode(int endMode) {
        this.endMode = endMode;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Seconds of play before the skip button shows.
     */
    public int getSkipTime() {
        return skipTime;
    }

    public void setSkipTime(int skipTime) {
        // Not range-checked here, and it only affects VideoAds created after the call.
        this.skipTime = skipTime;
    }
}
