/*
 * Builds the video screen in its RelativeLayout and drives it from player callbacks and from
 * QuartileTracker. Preparing the video starts playback, shows the card and starts the tracker.
 * Completion or a skip stops the tracker, sends the playback reports and lays the endcard over
 * everything. The pending/send method pairs, updateProgress and advanceQuartile serve the tracker,
 * and the counter and flags below are the state those checks share. The tracker is given a
 * main-looper Handler, so it and the player callbacks run on one thread.
 */
package com.sigmob.sdk.ad;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.sigmob.network.BaseRequest;
import com.sigmob.sdk.base.common.ViewControllerListener;
import com.sigmob.sdk.base.common.utils.DisplayUtils;
import com.sigmob.sdk.base.models.AdUnit;
import com.sigmob.sdk.base.models.MacroKey;
import com.sigmob.sdk.base.models.sigdsp.pb.MaterialMeta;
import com.sigmob.sdk.base.network.ImageLoaderHolder;
import com.sigmob.sdk.base.widget.AdCardLayout;
import com.sigmob.sdk.base.widget.SkipButtonView;

/**
 * The video screen: plays the material's video beneath the skip button and the ad card, runs the
 * quartile tracker while it plays, and shows the endcard once the video ends or is skipped.
 */
public class VideoAdController extends BaseVideoView {
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final AdUnit ad;
    private final VideoAd videoAd;
    private final QuartileTracker quartileTracker;
    private VideoView videoView;
    private SkipButtonView skipButton;
    private AdCardLayout adCard;
    private TouchSurface endcard;
    /**
     * Changed only by advanceQuartile: 0 means the start report is still due, and 1 means the
     * midpoint is next.
     */
    private int quartile;
    /**
     * Set once the skip time has passed; until then skip clicks are ignored.
     */
    private boolean skipShown;
    /**
     * Keeps the third-quartile check, which does not look at the quartile counter, from firing
     * more than once.
     */
    private boolean thirdQuartileSent;

    VideoAdController(Activity activity, AdUnit ad, ViewControllerListener listener) {
        super(activity, null, listener);
        this.ad = ad;
        this.videoAd = VideoAd.create(ad);
        this.quartileTracker = new QuartileTracker(this, videoAd, new Handler(Looper.getMainLooper()));
    }

    @Override
    public void layoutVideo() {
        final MaterialMeta meta = ad.getMaterial();
        int margin = DisplayUtils.dipsToIntPixels(10, activity);

        skipButton = new SkipButtonView(activity);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button can receive clicks before it is shown; this flag makes early clicks
                // do nothing.
                if (skipShown) {
                    skip();
                }
            }
        });
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipParams.setMargins(0, margin, margin, 0);
        layout.addView(skipButton, skipParams);

        adCard = new AdCardLayout(activity, meta.title, meta.button_text, meta.score, meta.desc, 0, 1, meta.icon_url,
                Color.rgb(30, 136, 229), Color.WHITE, 0, Color.WHITE, 240, 8);
        // Stays hidden until the video is prepared.
        adCard.setVisibility(View.INVISIBLE);
        adCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is consumed so the card never passes events on, but only the up
                // event clicks. It uses card-relative coordinates truncated to ints, e.g. an up
                // event at 31.0,41.0 gives 31,41.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    videoAd.clickHandler.onClick(activity, meta.landing_page, true, ad, (int) event.getX() + "," + (int) event.getY());
                }
                return true;
            }
        });
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dipsToIntPixels(80, activity));
        cardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cardParams.setMargins(margin, 0, margin, margin);
        layout.addView(adCard, cardParams);

        super.layoutVideo();
    }

    @Override
    protected VideoView createVideoView() {
        videoView = new VideoView(activity);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                adCard.setVisibility(View.VISIBLE);
                quartileTracker.startRepeating(PROGRESS_INTERVAL_MS);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                quartileTracker.stop();
                // At completion the playhead is taken as the full duration, so both reports say
                // the whole video played.
                int duration = getDuration();
                videoAd.reportComplete(activity, duration, duration, ad);
                videoAd.reportFinish(activity, duration, duration, ad);
                showEndcard();
            }
        });
        videoView.setVideoURI(Uri.parse(ad.getMaterial().video_url));
        return videoView;
    }

    private void skip() {
        // Reported before stopPlayback so the playhead still reflects where the viewer skipped.
        videoAd.reportSkip(activity, getProgress(), getDuration(), ad);
        quartileTracker.stop();
        videoView.stopPlayback();
        showEndcard();
    }

    private void showEndcard() {
        // Added last, so it covers the video, skip button and card. A non-null endcard also tells
        // resume and destroy that playback is over.
        endcard = new TouchSurface(activity, ad, videoAd.clickHandler);
        layout.addView(endcard, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        videoAd.clickHandler.onShow(activity, 0, ad, ad.getRequestId());
    }

    void pause() {
        videoView.pause();
    }

    void resume() {
        // Once the endcard is up, the video stays stopped when focus returns.
        if (endcard == null) {
            videoView.start();
        }
    }

    /**
     * Ends playback; a shown endcard is reported closed and destroyed.
     */
    void destroy() {
        quartileTracker.stop();
        videoView.stopPlayback();
        // Close is reported only when the endcard was shown; destroying during playback sends no
        // close.
        if (endcard != null) {
            videoAd.clickHandler.onClose(activity, 0, ad);
            endcard.destroy();
        }
    }

    int getDuration() {
        return videoView.getDuration();
    }

    int getProgress() {
        return videoView.getCurrentPosition();
    }

    /**
     * Counts down the seconds left and shows the skip pill once the skip time has passed.
     */
    void updateProgress() {
        int position = getProgress();
        // Skip time is in seconds, e.g. a skip time of 2 shows the button at the first tick at or
        // past 2000 ms.
        if (!skipShown && position >= videoAd.getSkipTime() * 1000) {
            skipShown = true;
            skipButton.showSkipButton();
        }
        // Rounds the remaining time up to whole seconds. For a 10000 ms video with the playhead at
        // 3000, this gives (7000 + 999) / 1000 = 7; at 9001 it still gives 1.
        skipButton.setCountdown((getDuration() - position + 999) / 1000);
    }

    void advanceQuartile() {
        quartile++;
    }

    boolean isQuartileStartPending() {
        // The start report is due on the first tick where the player is actually playing.
        return quartile == 0 && videoView.isPlaying();
    }

    void sendQuartileStart() {
        videoAd.reportStart(activity, getProgress(), ad);
    }

    boolean isMidpointPending() {
        // Compares without dividing: with a 10000 ms video this holds from 5000 ms on.
        return quartile == 1 && getProgress() * 2 >= getDuration();
    }

    void sendMidpoint() {
        setPlayMacros();
    }

    boolean isThirdQuartilePending() {
        // Holds from 75% on, e.g. 7500 * 4 = 30000 >= 10000 * 3.
        return !thirdQuartileSent && getProgress() * 4 >= getDuration() * 3;
    }

    void sendThirdQuartile() {
        thirdQuartileSent = true;
        setPlayMacros();
    }

    /**
     * Fills the macros that the tracker URLs carry. At 7500 of 10000 ms, _CUR_TIME_ becomes 7
     * (whole seconds, truncated) and _PROGRESS_ becomes 75 (percent). Needs a non-zero duration.
     */
    private void setPlayMacros() {
        int position = getProgress();
        ad.getMacroData().setMacro(MacroKey._CUR_TIME_, String.valueOf(position / 1000));
        ad.getMacroData().setMacro(MacroKey._PROGRESS_, String.valueOf(position * 100 / getDuration()));
    }

    /**
     * Sends a tracker URL, with the ad's macros replaced.
     */
    void reportEvent(String url) {
        // A plain GET with no listeners, so its result and any failure are dropped; it runs on the
        // shared request queue at NORMAL priority.
        ImageLoaderHolder.getRequestQueue().add(new BaseRequest<Void>(0, ad.getMacroData().process(url), null));
    }

    AdUnit getAd() {
        return ad;
    }

    String getRequestId() {
        return ad.getRequestId();
    }
}
