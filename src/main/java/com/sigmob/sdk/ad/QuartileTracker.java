/*
 * Drives play-progress tracking for one video ad as a ProgressRunnable on the given handler. The
 * constructor registers five fractional trackers on the VideoAd, each URL being an AdEvent name.
 * Each onProgress call reads duration and position from the VideoAdController and advances the
 * controller's quartile state while start, midpoint and third-quartile are pending. It then
 * reports every tracker the VideoAd returns as due and marks it triggered.
 */
package com.sigmob.sdk.ad;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.sigmob.sdk.base.common.AdEvent;
import com.sigmob.sdk.base.common.AdFormat;
import com.sigmob.sdk.base.common.task.ProgressRunnable;
import com.sigmob.sdk.base.common.tracking.PointCategory;
import com.sigmob.sdk.base.common.tracking.TrackingReporter;
import com.sigmob.sdk.base.common.tracking.TrackingType;
import com.sigmob.sdk.base.common.util.Preconditions;
import com.sigmob.sdk.base.network.AdEventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QuartileTracker extends ProgressRunnable {
    @NonNull
    private final VideoAd videoAd;
    @NonNull
    private final VideoAdController playback;

    public QuartileTracker(@NonNull VideoAdController playback, @NonNull VideoAd videoAd, @NonNull Handler handler) {
        super(handler);

        Preconditions.checkNotNull(playback);
        Preconditions.checkNotNull(videoAd);

        this.playback = playback;
        this.videoAd = videoAd;

        // The completion tracker is set at 0.85 of the duration, not 1.0, and is reported as
        // "0.85". For a 20000 ms video that point is 17000 ms.
        List<QuartileEvent> list = new ArrayList<>();
        list.add(new QuartileEvent(EventType.QUARTILE_EVENT, AdEvent.AD_START.name(), 0f));
        list.add(new QuartileEvent(EventType.QUARTILE_EVENT, AdEvent.AD_PLAY_QUARTER.name(), .25f));
        list.add(new QuartileEvent(EventType.QUARTILE_EVENT, AdEvent.AD_PLAY_TWO_QUARTERS.name(), .50f));
        list.add(new QuartileEvent(EventType.QUARTILE_EVENT, AdEvent.AD_PLAY_THREE_QUARTERS.name(), .75f));
        list.add(new QuartileEvent(EventType.QUARTILE_EVENT, AdEvent.AD_PLAY_COMPLETE.name(), .85f));
        videoAd.addFractionalTrackers(list);
    }

    /**
     * Sends a PLAY point whose sub_category is the fraction text and whose vtime is the duration
     * in milliseconds.
     */
    private void trackProgress(int duration, String progress) {
        TrackingReporter reporter = TrackingReporter.getInstance();
        Map<String, String> map = new HashMap<>();
        map.put("sub_category", progress);
        map.put("vtime", String.valueOf(duration));
        map.put("platform", "sigmob");
        reporter.report(playback.getAd(), TrackingType.SIGMOB_TRACKING, AdFormat.REWARDED_VIDEO, playback.getRequestId(),
                PointCategory.PLAY.getValue(), map);

    }


    @Override
    public void onProgress() {
        int durationMillis = this.playback.getDuration();
        int positionMillis = this.playback.getProgress();


        // Nothing runs until the controller reports a positive duration, so no tracker is checked
        // against a zero or unknown duration.
        if (durationMillis > 0) {

            this.playback.updateProgress();

            // The start and midpoint steps both advance the controller's quartile before sending.
            // The third-quartile step only sends.
            if (this.playback.isQuartileStartPending()) {
                this.playback.advanceQuartile();
                this.playback.sendQuartileStart();
            }

            if (this.playback.isMidpointPending()) {
                this.playback.advanceQuartile();
                this.playback.sendMidpoint();
            }

            if (this.playback.isThirdQuartilePending()) {
                this.playback.sendThirdQuartile();
            }

            for (final TrackingEvent event : this.videoAd.getDueTrackers(positionMillis, durationMillis)) {

                // Trackers are matched by the AdEvent name stored as their URL. The completion
                // tracker only gets a play point, with no AdEventTracker call.
                if (event.getUrl().equals(AdEvent.AD_PLAY_COMPLETE.name())) {

                    trackProgress(durationMillis, "0.85");


                } else if (event.getUrl().equals(AdEvent.AD_PLAY_QUARTER.name())) {

                    trackProgress(durationMillis, "0.25");
                    AdEventTracker.track(this.playback.getAd(), AdEvent.AD_PLAY_QUARTER);


                } else if (event.getUrl().equals(AdEvent.AD_PLAY_TWO_QUARTERS.name())) {

                    trackProgress(durationMillis, "0.50");
                    AdEventTracker.track(this.playback.getAd(), AdEvent.AD_PLAY_TWO_QUARTERS);
                    this.playback.advanceQuartile();


                } else if (event.getUrl().equals(AdEvent.AD_PLAY_THREE_QUARTERS.name())) {

                    trackProgress(durationMillis, "0.75");
                    AdEventTracker.track(this.playback.getAd(), AdEvent.AD_PLAY_THREE_QUARTERS);


                } else {
                    // AD_START matches none of the names above, so it reaches this branch and is
                    // reported by name through the controller.
                    this.playback.reportEvent(event.getUrl());
                }
                // Each handled tracker is marked triggered, whichever branch reported it.
                event.markTriggered();
            }
        }
    }

}
