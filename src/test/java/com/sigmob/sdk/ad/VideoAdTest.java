package com.sigmob.sdk.ad;

import static com.sigmob.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sigmob.TestServer;
import com.sigmob.sdk.base.common.AdEvent;
import com.sigmob.sdk.base.common.AdFormat;
import com.sigmob.sdk.base.common.VideoSettings;
import com.sigmob.sdk.base.common.tracking.TrackingReporter;
import com.sigmob.sdk.base.common.tracking.TrackingType;
import com.sigmob.sdk.base.models.AdUnit;
import com.sigmob.sdk.base.models.sigdsp.pb.MaterialMeta;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private final TestServer server = new TestServer();
    private final Context context = RuntimeEnvironment.getApplication();

    public VideoAdTest() throws Exception {
    }

    @After
    public void stop() {
        server.close();
        // Without this, the play mode 7 and progress 250 set in settingsOutOfRangeKeepTheDefaults
        // would carry into later tests.
        VideoSettings.getInstance().setPlayMode(0);
        VideoSettings.getInstance().setProgress(0);
    }

    /**
     * Interaction type 1 with a fixed landing page; the creative type is the only input tests
     * vary.
     */
    private static AdUnit ad(int creativeType) {
        MaterialMeta material = new MaterialMeta();
        material.creative_type = creativeType;
        material.interaction_type = 1;
        material.landing_page = "http://127.0.0.1/landing";
        return new AdUnit("req-1", "1", material, "http://127.0.0.1/endcard.html");
    }

    @Test
    public void createdAdReportsSkipWithItsMacrosReplaced() throws Exception {
        AdUnit ad = ad(2);
        ad.addTrackingUrl(AdEvent.AD_SKIP, server.url("/skip?progress=_PROGRESS_&end=_ENDTIME_&done=_COMPLETED_"));
        VideoAd videoAd = VideoAd.create(ad);
        // For creative type 2 the resolver is expected to give back its first argument, the
        // landing page, unchanged.
        assertEquals("http://127.0.0.1/landing", videoAd.clickHandler.getUrlResolver().resolve(ad.getMaterial().landing_page, "page"));

        // Skip at 15000 of 60000: the expected query has progress 25, which is 15000 × 100 /
        // 60000, end 15, the 15000 in seconds, while _COMPLETED_ stays unreplaced.
        videoAd.reportSkip(context, 15000, 60000, ad);
        await(() -> server.hits.size() == 1);
        assertEquals("GET /skip?progress=25&end=15&done=_COMPLETED_", server.hits.get(0));
    }

    @Test
    public void settingsOutOfRangeKeepTheDefaults() {
        // Out-of-range settings are expected to give play mode 3, end mode 4 and progress 100,
        // while the in-range play mode 2 below is taken as set.
        VideoSettings.getInstance().setPlayMode(7);
        VideoSettings.getInstance().setProgress(250);
        VideoAd videoAd = VideoAd.create(ad(2));
        assertEquals(3, videoAd.getPlayMode());
        assertEquals(4, videoAd.getEndMode());
        assertEquals(100, videoAd.getProgress());

        VideoSettings.getInstance().setPlayMode(2);
        assertEquals(2, VideoAd.create(ad(2)).getPlayMode());
    }

    @Test
    public void dueTrackersStopAtThePlayheadAndSkipTriggeredOnes() {
        AdUnit ad = ad(2);
        QuartileEvent late = new QuartileEvent("late", .9f);
        QuartileEvent early = new QuartileEvent("early", .1f);
        QuartileEvent middle = new QuartileEvent("middle", .5f);
        // Trackers go in out of order at 0.9, 0.1 and 0.5, and early is marked triggered only
        // after the ad is created.
        Collections.addAll(ad.getFractionalTrackers(), late, early, middle);
        VideoAd videoAd = VideoAd.create(ad);
        early.markTriggered();

        // Playhead 5000 of 10000 is 0.5: late at 0.9 lies ahead, early is already triggered, and
        // middle at exactly 0.5 is expected to be due, so the bound is inclusive. A duration of 0
        // gives no trackers.
        List<TrackingEvent> due = videoAd.getDueTrackers(5000, 10000);
        assertEquals(Collections.singletonList(middle), due);
        assertEquals(Collections.emptyList(), videoAd.getDueTrackers(5000, 0));
    }

    @Test
    public void urlResolverPicksPerCreativeType() {
        // A native resource with an image creative takes the click URL, a JavaScript creative or
        // an HTML resource takes the web URL, and a native resource with no creative type gives
        // null.
        assertEquals("click", new UrlResolver("r", ResourceType.NATIVE_RESOURCE, CreativeType.IMAGE, 1, 1).resolve("click", "web"));
        assertEquals("web", new UrlResolver("r", ResourceType.NATIVE_RESOURCE, CreativeType.JAVASCRIPT, 1, 1).resolve("click", "web"));
        assertEquals("web", new UrlResolver("r", ResourceType.HTML_RESOURCE, CreativeType.NONE, 1, 1).resolve("click", "web"));
        assertNull(new UrlResolver("r", ResourceType.NATIVE_RESOURCE, CreativeType.NONE, 1, 1).resolve("click", "web"));
    }

    @Test
    public void trackingReporterSendsOnePointToTheReportUrl() throws Exception {
        TrackingReporter.getInstance().setReportUrl(server.url("/point"));
        // The expected query puts category, request_id and ad_format first and then the extra
        // map's entry.
        TrackingReporter.getInstance().report(ad(2), TrackingType.SIGMOB_TRACKING, AdFormat.REWARDED_VIDEO, "req-1", "play",
                Collections.singletonMap("sub_category", "0.25"));
        await(() -> server.hits.size() == 1);
        assertEquals("GET /point?category=play&request_id=req-1&ad_format=REWARDED_VIDEO&sub_category=0.25", server.hits.get(0));
    }
}
