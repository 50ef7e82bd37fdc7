/*
 * Holds the playback settings and progress trackers for one video ad and reports its playback
 * events. create fills it from the ad unit and the shared VideoSettings, getDueTrackers picks the
 * fractional trackers that playback has reached, and the report methods set macro values on the ad
 * unit's MacroData before tracking start, skip, complete and finish events. fractionalTrackers is
 * kept sorted so the due scan can stop early, and the mode, duration and progress setters reject
 * or clamp out-of-range values.
 */
package com.sigmob.sdk.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sigmob.sdk.base.common.AdEvent;
import com.sigmob.sdk.base.common.BaseVideoConfig;
import com.sigmob.sdk.base.common.VideoSettings;
import com.sigmob.sdk.base.common.util.Preconditions;
import com.sigmob.sdk.base.common.util.TrackerConfig;
import com.sigmob.sdk.base.models.AdUnit;
import com.sigmob.sdk.base.models.MacroData;
import com.sigmob.sdk.base.models.MacroKey;
import com.sigmob.sdk.base.models.sigdsp.pb.MaterialMeta;
import com.sigmob.sdk.base.network.AdEventTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoAd extends BaseVideoConfig implements Serializable {

    @NonNull
    protected final ArrayList<TrackingEvent> startTrackers;
    @NonNull
    protected final ArrayList<TrackingEvent> firstQuartileTrackers;
    protected final ArrayList<TrackingEvent> midpointTrackers;
    @NonNull
    protected final ArrayList<TrackingEvent> completeTrackers;
    @NonNull
    protected boolean ready;
    @Nullable
    protected ClickHandler clickHandler;

    /**
     * playMode and endMode keep these defaults when their setter gets a value outside 1 to 4.
     */
    protected int playMode = 3;

    protected int endMode = 4;

    /**
     * 播放速度
     */
    protected float speed = 1;


    private int skipTime;

    /**
     * Sorted by addFractionalTrackers; getDueTrackers depends on that order to stop at the first
     * tracker not yet reached.
     */
    private final List<QuartileEvent> fractionalTrackers;

    private VideoAd() {
        this.startTrackers = new ArrayList<>();
        this.firstQuartileTrackers = new ArrayList<>();
        this.midpointTrackers = new ArrayList<>();
        this.fractionalTrackers = new ArrayList<>();
        this.completeTrackers = new ArrayList<>();
        this.ready = false;
    }

    /**
     * Trackers go in first, then material, then the global settings; each setting passes through
     * its setter, so a rejected value leaves the field's default.
     */
    public static VideoAd create(AdUnit currentAdResponse) {
        VideoAd videoAd = new VideoAd();
        videoAd.addFractionalTrackers(currentAdResponse.getFractionalTrackers());
        videoAd.initMaterial(currentAdResponse);
        videoAd.setReady(true);

        videoAd.setProgress(VideoSettings.getInstance().getProgress());
        videoAd.setPlayMode(VideoSettings.getInstance().getPlayMode());
        videoAd.setSpeed(VideoSettings.getInstance().getSpeed());
        videoAd.setEndMode(VideoSettings.getInstance().getEndMode());
        videoAd.setDuration(VideoSettings.getInstance().getDuration());
        videoAd.setSkipTime(VideoSettings.getInstance().getSkipTime());
        return videoAd;
    }

    private void setReady(boolean ready) {
        this.ready = ready;

    }

    private void initMaterial(@Nullable AdUnit currentAdResponse) {
        if (currentAdResponse != null) {
            MaterialMeta materialMeta = currentAdResponse.getMaterial();
            CreativeType creativeType;
            // creative_type 2 means IMAGE and any other value means JAVASCRIPT; the click handler
            // gets the resource URL through a native-resource resolver.
            if (materialMeta.creative_type == 2) {
                creativeType = CreativeType.IMAGE;
            } else {
                creativeType = CreativeType.JAVASCRIPT;
            }

            UrlResolver resolver = new UrlResolver(currentAdResponse.getResourceUrl(), ResourceType.NATIVE_RESOURCE, creativeType, 720, 1024);
            this.clickHandler = new ClickHandler(768, 1024, materialMeta.interaction_type, materialMeta.landing_page, materialMeta.deeplink_url, null, null, resolver);
        }

    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    @Nullable
    public String getDescription() {
        return this.description;
    }

    @Override
    @NonNull
    public TrackerConfig getTrackerConfig() {
        return this.trackerConfig;
    }


    /**
     * Returns the untriggered trackers up to the current fraction, and stops at the first tracker
     * whose compareProgress against it is positive; e.g. 2500 of 10000 ms gives a compare fraction
     * of 0.25. It only reads the triggered flag and leaves marking to the caller. A zero length or
     * a negative time gives an immutable empty list.
     */
    public List<TrackingEvent> getDueTrackers(int currentTimeMillis, int videoLengthMillis) {
        if (videoLengthMillis > 0 && currentTimeMillis >= 0) {
            List<TrackingEvent> dueTrackers = new ArrayList<>();
            // Casting before dividing keeps the fraction, because in int arithmetic 2500 / 10000
            // would be 0.
            QuartileEvent compare = new QuartileEvent("", (float) currentTimeMillis / videoLengthMillis);
            for (int i = 0, length = this.fractionalTrackers.size(); i < length; ++i) {
                QuartileEvent event = this.fractionalTrackers.get(i);
                if (event.compareProgress(compare) > 0) {
                    break;
                }

                if (!event.isTriggered()) {
                    dueTrackers.add(event);
                }
            }

            return dueTrackers;
        } else {
            return Collections.emptyList();
        }
    }

    public void setPlayMode(int playMode) {
        // Out-of-range values are ignored rather than clamped, so the previous mode stays.
        if (playMode > 0 && playMode < 5) {
            this.playMode = playMode;
        }
    }

    public void setEndMode(int endMode) {
        if (endMode > 0 && endMode < 5) {
            this.endMode = endMode;
        }
    }

    @Override
    public void setDuration(int duration) {
        // Only 1 to 4 is accepted, as for the modes; any other value leaves the inherited duration
        // as it was.
        if (duration > 0 && duration < 5) {
            this.duration = duration;
        }
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getEndMode() {
        return endMode;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Unlike the mode setters, any speed is accepted.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }


    /**
     * Only validates the context; nothing is tracked here.
     */
    public void onReady(@NonNull Context context, int timeUntilStartWhenImpressed) {
        Preconditions.checkNotNull(context, "context cannot be null");
    }

    @Override
    public void reportStart(@NonNull Context context, int playHead, @NonNull AdUnit currentAdResponse) {
        Preconditions.checkNotNull(context, "context cannot be null");
        MacroData videoAdPlayData = currentAdResponse.getMacroData();
        if (videoAdPlayData != null) {
            // The play head is in milliseconds and the macros are in whole seconds; e.g. 12500 ms
            // becomes "12", written as both the current and the start time.
            videoAdPlayData.setMacro(MacroKey._CUR_TIME_, String.valueOf(playHead / 1000));
            videoAdPlayData.setMacro(MacroKey._START_TIME_, String.valueOf(playHead / 1000));
            videoAdPlayData.setMacro(MacroKey._PLAYFIRSTFRAME_, "1");
        }
        AdEventTracker.track(currentAdResponse, AdEvent.AD_START);
    }


    public void reportComplete(@NonNull Context context, int playHead, int videoLengthMillis, @NonNull AdUnit currentAdResponse) {
        Preconditions.checkNotNull(context, "context cannot be null");
        MacroData videoAdPlayData = currentAdResponse.getMacroData();
        if (videoAdPlayData != null) {
            // End time comes from the full video length and progress is fixed at 100, unlike
            // reportSkip and reportFinish, which derive both from the play head.
            videoAdPlayData.setMacro(MacroKey._ENDTIME_, String.valueOf(videoLengthMillis / 1000));
            videoAdPlayData.setMacro(MacroKey._PROGRESS_, "100");
        }
        AdEventTracker.track(currentAdResponse, AdEvent.AD_COMPLETE);

    }

    public void addFractionalTrackers(@NonNull List<QuartileEvent> trackers) {
        // Merges the new trackers and re-sorts, so they may arrive in any order; a null list fails
        // the check.
        Preconditions.checkNotNull(trackers, "fractionalTrackers cannot be null");
        this.fractionalTrackers.addAll(trackers);
        Collections.sort(this.fractionalTrackers);
    }

    @Override
    public int getSkipTime() {
        return this.skipTime;
    }

    @Override
    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    /**
     * Like onReady and onPlayed, this only checks the context.
     */
    public void onPaused(@NonNull Context context, int playHead) {
        Preconditions.checkNotNull(context, "context cannot be null");
    }

    public void reportSkip(@NonNull Context context, int playHead, int videoLengthMillis, @NonNull AdUnit currentAdResponse) {
        Preconditions.checkNotNull(context, "context cannot be null");
        MacroData videoAdPlayData = currentAdResponse.getMacroData();
        if (videoAdPlayData != null) {
            videoAdPlayData.setMacro(MacroKey._ENDTIME_, String.valueOf(playHead / 1000));
            // The integer percent truncates, e.g. 7400 of 30000 ms gives 24; a zero video length
            // throws ArithmeticException.
            videoAdPlayData.setMacro(MacroKey._PROGRESS_, String.valueOf(playHead * 100 / videoLengthMillis));
        }
        AdEventTracker.track(currentAdResponse, AdEvent.AD_SKIP);
    }

    @Override
    public void onPlayed(@NonNull Context context, int playHead, @NonNull AdUnit currentAdResponse) {
        Preconditions.checkNotNull(context, "context cannot be null");
    }

    @Override
    public void setProgress(@Nullable int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }

        this.progress = progress;
    }


    public void reportFinish(@NonNull Context context, int playHead, int videoLengthMillis, @NonNull AdUnit currentAdResponse) {
        Preconditions.checkNotNull(context, "context cannot be null");
        MacroData videoAdPlayData = currentAdResponse.getMacroData();
        if (videoAdPlayData != null) {
            // Uses the same truncated percent as reportSkip; finish also flags completion and the
            // last frame.
            videoAdPlayData.setMacro(MacroKey._PROGRESS_, String.valueOf(playHead * 100 / videoLengthMillis));
            videoAdPlayData.setMacro(MacroKey._COMPLETED_, "1");
            videoAdPlayData.setMacro(MacroKey._PLAYLASTFRAME_, "1");
            videoAdPlayData.setMacro(MacroKey._ENDTIME_, String.valueOf(playHead / 1000));

        }
        AdEventTracker.track(currentAdResponse, AdEvent.AD_FINISH);

    }
    @Override
    @Nullable
    public int getProgress() {
        return this.progress;
    }

    @Override
    @Nullable
    public int applyProgress(int videoLengthMillis){
        // Turns the stored percent into a play position, e.g. 30 on a 20000 ms video gives 6000
        // ms; dividing by 100f avoids the integer result 30 / 100 = 0.
        return (int) (videoLengthMillis * (progress/100f));
    }

}
