/*
 * Drives one full rewarded-video run under Robolectric. ad() builds an AdUnit whose every URL
 * points at the local TestServer, and start() launches AdActivity with it. run() then moves the
 * shadow VideoView forward in 500 ms steps, taps the ad card and the endcard, and destroys the
 * screen. The helpers share one assumption about the order of views inside the controller's
 * layout: the video is child 0, the ad card is child 2, and the endcard, added on completion, is
 * the last child. Each await waits on a condition that the step before it should bring about.
 */
package com.sigmob.sdk.ad;

import static com.sigmob.TestServer.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.sigmob.TestServer;
import com.sigmob.sdk.base.common.AdEvent;
import com.sigmob.sdk.base.common.VideoSettings;
import com.sigmob.sdk.base.common.tracking.TrackingReporter;
import com.sigmob.sdk.base.models.AdUnit;
import com.sigmob.sdk.base.models.sigdsp.pb.MaterialMeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The README's example: starts the ad screen under Robolectric, which plays the device. TestServer
 * on 127.0.0.1 stands in for the ad's servers (icon, endcard page, landing page, tracking and
 * report endpoints) and records each hit; Robolectric's VideoView shadow stands in for the video
 * player, and its package manager for a browser. It prints every hit and every intent a click
 * started.
 */
@RunWith(RobolectricTestRunner.class)
public class AdScreenExample {

    /**
     * Serves the icon and the endcard page, and redirects /landing to /store, so the landing click
     * follows a redirect. Every AdEvent gets a tracker URL named after it. Each URL carries the
     * _CUR_TIME_ and _PROGRESS_ macros that VideoAdController fills in, so each recorded hit shows
     * which event fired and at what play position.
     */
    static AdUnit ad(TestServer server) throws Exception {
        server.serve("/icon.png", 200, TestServer.png(60, 60));
        server.serve("/endcard.html", 200, "<html><body>Play now</body></html>".getBytes());
        server.redirect("/landing", server.url("/store"));
        MaterialMeta material = new MaterialMeta();
        material.creative_type = 2;
        material.interaction_type = 1;
        material.landing_page = server.url("/landing");
        material.video_url = server.url("/video.mp4");
        material.icon_url = server.url("/icon.png");
        material.title = "Example Game";
        material.desc = "A puzzle a day";
        material.button_text = "Play";
        material.score = 4.5f;
        AdUnit ad = new AdUnit("req-1", "1", material, server.url("/endcard.html"));
        for (AdEvent event : AdEvent.values()) {
            ad.addTrackingUrl(event, server.url("/t/" + event.name() + "?time=_CUR_TIME_&progress=_PROGRESS_"));
        }
        return ad;
    }

    /** Starts the ad screen the way an app does, with the ad in its Intent; skipping is allowed after 2 s. */
    static ActivityController<AdActivity> start(TestServer server, AdUnit ad) {
        // Both settings are process-wide singletons, so they must be set before buildActivity: the
        // controller's VideoAd reads the skip time when onCreate builds it.
        TrackingReporter.getInstance().setReportUrl(server.url("/point"));
        VideoSettings.getInstance().setSkipTime(2);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AdActivity.class).putExtra(AdActivity.EXTRA_AD, ad);
        // setup() drives the activity through create, start and resume, so the controller's layout
        // is built and attached by the time this returns.
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    static ViewGroup layout(AdActivity activity) {
        // The content frame's first child is the view the activity set as its content; the
        // child-index lookups in prepare and run count children of this layout.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Plays the player's part: a video of durationMillis, prepared. */
    static VideoView prepare(AdActivity activity, int durationMillis) {
        // Relies on the VideoView being the layout's first child. Calling the prepared listener by
        // hand starts playback, shows the ad card and starts the 100 ms quartile tracker, as a
        // real player would once prepared.
        VideoView video = (VideoView) layout(activity).getChildAt(0);
        shadowOf(video).setDuration(durationMillis);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        return video;
    }

    /** Moves the playhead and lets the 100 ms progress tick run. */
    static void playTo(VideoView video, int positionMillis) {
        // The shadow reports the sought position as the current position. Idling the main looper
        // for exactly one 100 ms interval lets the tracker run once at that position, and it also
        // delivers any network results posted to the main thread.
        video.seekTo(positionMillis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Recycles each event after dispatching it, as the framework does. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        // The up event lands one pixel right of and below the down event, 50 ms later.
        // TouchSurface reports both points, so a tap at 100,200 yields the coordinate string
        // 100,200,101,201.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + 1, y + 1, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    @Test
    public void run() throws Exception {
        try (TestServer server = new TestServer()) {
            Application app = RuntimeEnvironment.getApplication();
            // Registers an activity with an ACTION_VIEW filter for http, so that http view intents
            // resolve to an activity in the package manager.
            ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
            IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
            http.addDataScheme("http");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, http);

            ActivityController<AdActivity> screen = start(server, ad(server));
            VideoView video = prepare(screen.get(), 10000);
            View card = layout(screen.get()).getChildAt(2);
            // Steps through 0, 500, ..., 10000: 21 ticks covering the whole 10 s video, passing
            // the 2 s skip time and the 50% and 75% thresholds on the way.
            for (int position = 0; position <= 10000; position += 500) {
                playTo(video, position);
                // By 3 s the card has been visible since prepare. The tap at 30,40 ends with an up
                // event at 31,41, which the card's touch listener turns into a click with
                // coordinates 31,41.
                if (position == 3000) {
                    await(() -> card.getVisibility() == View.VISIBLE);
                    tap(card, 30, 40);
                }
            }
            // Completion sends the complete and finish reports and adds the endcard on top as the
            // layout's last child, which the next tap targets.
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            ViewGroup layout = layout(screen.get());
            tap(layout.getChildAt(layout.getChildCount() - 1), 100, 200);
            // Waits until a recorded hit contains the coordinate string the endcard built from
            // this tap.
            await(() -> server.count("coordinate=100,200,101,201") == 1);
            // Teardown runs onDestroy, where the controller reports the shown endcard as closed;
            // that should produce the single AD_CLOSE hit awaited next.
            screen.pause().stop().destroy();
            await(() -> server.count("/t/AD_CLOSE") == 1);
            // Gives requests still running on the network threads half a second to reach the
            // server before the hits are listed.
            Thread.sleep(500);
            await(() -> true);

            System.out.println("Hits on the stand-in servers:");
            // Locks the hit list while iterating, so no hit can be added mid-iteration.
            synchronized (server.hits) {
                server.hits.forEach(hit -> System.out.println("  " + hit));
            }
            System.out.println("Intents the clicks started:");
            // Drains the application's started-activity queue one intent at a time until it
            // returns null.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("  " + started.getAction() + " " + started.getDataString());
            }
        }
    }
}
