/*
 * Runs the ad activity under Robolectric against a local test server that records requests. The
 * tests check the layout order, that quartile and extra play trackers fire once each with their
 * macros filled, the skip button's timing and the endcard it shows, endcard click coordinates with
 * the complete, finish and close reports, and the release of audio focus on destroy. Requests are
 * counted by substring, such as a path or one query parameter.
 */
package com.sigmob.sdk.ad;

import static com.sigmob.TestServer.await;
import static com.sigmob.sdk.ad.AdScreenExample.layout;
import static com.sigmob.sdk.ad.AdScreenExample.playTo;
import static com.sigmob.sdk.ad.AdScreenExample.prepare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.sigmob.TestServer;
import com.sigmob.sdk.base.models.AdUnit;
import com.sigmob.sdk.base.widget.AdCardLayout;
import com.sigmob.sdk.base.widget.SkipButtonView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    private final TestServer server = new TestServer();
    private final AdUnit ad = AdScreenExample.ad(server);
    /**
     * The activity starts for this ad when the test object is built, before any test method runs.
     */
    private final ActivityController<AdActivity> screen = AdScreenExample.start(server, ad);

    public AdActivityTest() throws Exception {
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void videoLiesBeneathTheSkipButtonAndCardInTheContentView() {
        ViewGroup layout = layout(screen.get());
        assertTrue(layout.getChildAt(0) instanceof VideoView);
        assertTrue(layout.getChildAt(1) instanceof SkipButtonView);
        assertTrue(layout.getChildAt(2) instanceof AdCardLayout);
        assertEquals(ad.getMaterial().video_url, shadowOf((VideoView) layout.getChildAt(0)).getVideoURIString());
    }

    @Test
    public void quartilesAndPlayPointsAreSentOnceEach() throws Exception {
        // Adds an extra tracker at 0.6 of the video, with the current-time macro left in its URL.
        QuartileEvent extra = new QuartileEvent(server.url("/extra?time=_CUR_TIME_"), .6f);
        ad.getFractionalTrackers().add(extra);
        VideoView video = prepare(AdScreenExample.start(server, ad).get(), 10000);
        // Steps of 500 ms up to 9500 ms of a 10000 ms video cross the 25, 50 and 75 percent marks
        // and the 0.6 mark.
        for (int position = 0; position <= 9500; position += 500) {
            playTo(video, position);
        }
        // After the last expected points arrive, the test sleeps and waits again, so any duplicate
        // would arrive before the counts of one are checked.
        await(() -> server.count("sub_category=0.85") == 1 && server.count("/extra") == 1);
        Thread.sleep(200);
        await(() -> true);
        assertEquals(1, server.count("GET /t/AD_START?time=0"));
        assertEquals(1, server.count("GET /t/AD_PLAY_QUARTER"));
        assertEquals(1, server.count("GET /t/AD_PLAY_TWO_QUARTERS?time=5&progress=50"));
        assertEquals(1, server.count("GET /t/AD_PLAY_THREE_QUARTERS?time=7&progress=75"));
        assertEquals(1, server.count("GET /extra?time=5"));
        assertEquals(1, server.count("sub_category=0.25&"));
        assertEquals(1, server.count("sub_category=0.50&"));
        assertEquals(1, server.count("sub_category=0.75&"));
    }

    @Test
    public void skipPillAppearsAtTheSkipTimeAndSkippingShowsTheEndcard() throws Exception {
        VideoView video = prepare(screen.get(), 10000);
        SkipButtonView skip = (SkipButtonView) layout(screen.get()).getChildAt(1);
        // A click at 1500 ms leaves the button with one child; at 2000 ms a second child appears,
        // and the next click skips to the endcard.
        playTo(video, 1500);
        skip.performClick();
        assertEquals(1, skip.getChildCount());
        playTo(video, 2000);
        assertEquals(2, skip.getChildCount());
        skip.performClick();
        ViewGroup layout = layout(screen.get());
        // The endcard is the content layout's last child, and it loads the ad's resource URL.
        TouchSurface endcard = (TouchSurface) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(ad.getResourceUrl(), shadowOf(endcard).getLastLoadedUrl());
        await(() -> server.count("GET /t/AD_SKIP?time=1&progress=20") == 1 && server.count("sub_category=show&") == 1);
    }

    @Test
    public void endcardTapClicksWithItsCoordinatesAndDestroyReportsTheClose() throws Exception {
        VideoView video = prepare(screen.get(), 10000);
        // Calling the completion listener directly ends playback; the test then taps the last
        // child at 10,20.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        ViewGroup layout = layout(screen.get());
        AdScreenExample.tap(layout.getChildAt(layout.getChildCount() - 1), 10, 20);
        await(() -> server.count("/t/AD_COMPLETE?time=_CUR_TIME_&progress=100") == 1 && server.count("/t/AD_FINISH") == 1
                && server.count("category=endcard&request_id=req-1&ad_format=REWARDED_VIDEO&coordinate=10,20,11,21&sub_category=click") == 1);
        // Destroying the activity is what sends the close point here.
        screen.pause().stop().destroy();
        await(() -> server.count("/t/AD_CLOSE") == 1);
    }

    @Test
    public void destroyAbandonsAudioFocus() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener listener = focusChange -> { };
        // Abandoning focus with a throwaway listener first makes the shadow's last abandoned
        // listener non-null. The null seen after destroy therefore shows that the activity
        // abandoned focus with a null listener.
        audio.abandonAudioFocus(listener);
        assertSame(listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
        screen.pause().stop().destroy();
        assertNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
