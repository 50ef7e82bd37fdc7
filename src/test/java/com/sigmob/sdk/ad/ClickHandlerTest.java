/*
 * Exercises the click handler that VideoAd.create builds for an ad, under Robolectric, against a
 * local TestServer that records every request. Each test sets an interaction type (1, 2 or 5),
 * clicks once and checks the outcome three ways: DownloadManager requests through its shadow,
 * activities started on the application through its shadow, and tracking hits counted on the
 * server. Both the per-event tracking URLs and the reporter's point URL lead to that server.
 * Reports arrive in the background, so they are waited for with await rather than asserted at
 * once.
 */
package com.sigmob.sdk.ad;

import static com.sigmob.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sigmob.TestServer;
import com.sigmob.sdk.base.common.AdEvent;
import com.sigmob.sdk.base.common.tracking.TrackingReporter;
import com.sigmob.sdk.base.models.AdUnit;
import com.sigmob.sdk.base.models.sigdsp.pb.MaterialMeta;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClickHandlerTest {
    /**
     * JUnit makes a new test instance, and so a new server on a free port, for each test; stop
     * closes it.
     */
    private final TestServer server = new TestServer();
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system DownloadManager; the requests the handler enqueues are read back from
     * it by index.
     */
    private final ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    /**
     * Listener callbacks in the order they came, so a single toString assertion checks both which
     * callback ran and how many times.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Declared because the server field's initializer can throw IOException, and Java makes a
     * constructor declare the checked exceptions of instance initializers.
     */
    public ClickHandlerTest() throws Exception {
    }

    @Before
    public void report() {
        // The reporter is a shared singleton, so it is pointed at this test's server before each
        // test; its points then land as GET /point hits that count can find.
        TrackingReporter.getInstance().setReportUrl(server.url("/point"));
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Builds an ad from the given interaction type, type code, landing page and deep link, points
     * one tracking URL per AdEvent at /t/ plus the event name so each event can be counted, and
     * clicks it once. The ad goes back through adOut[0] because the return value is the handler,
     * and later calls need both.
     */
    private ClickHandler click(int openMode, String typeCode, String landingPage, String deepLink, AdUnit[] adOut) {
        MaterialMeta material = new MaterialMeta();
        material.creative_type = 2;
        material.interaction_type = openMode;
        material.landing_page = landingPage;
        material.deeplink_url = deepLink;
        AdUnit ad = new AdUnit("req-1", typeCode, material, server.url("/endcard.html"));
        for (AdEvent event : AdEvent.values()) {
            ad.addTrackingUrl(event, server.url("/t/" + event.name()));
        }
        adOut[0] = ad;
        ClickHandler handler = VideoAd.create(ad).clickHandler;
        handler.setListener(new ClickListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        });
        // Anything the click does synchronously is visible as soon as this returns; work it does
        // in the background is waited for with await.
        handler.onClick(context, null, false, ad, "1,2");
        return handler;
    }

    /**
     * Registers a made-up activity with a VIEW filter for the scheme, so the package manager
     * resolves VIEW intents of that scheme; without it nothing would handle them.
     */
    private void handle(String scheme) {
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /**
     * Pops the next activity started on the application, so a second call sees the one after it;
     * null when none was started.
     */
    private String startedUri() {
        Intent intent = shadowOf(context).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void downloadModeDownloadsOnceAndTracksTheClick() throws Exception {
        AdUnit[] ad = new AdUnit[1];
        // For type 2 the test expects one enqueued request for the landing page itself, an
        // immediate success, and one click event plus one endcard click point carrying the request
        // id and REWARDED_VIDEO.
        ClickHandler handler = click(2, "1", server.url("/app.apk"), null, ad);
        assertEquals(1, downloads.getRequestCount());
        assertEquals(server.url("/app.apk"), shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals("[success]", results.toString());
        await(() -> server.count("/t/AD_CLICK") == 1 && server.count("?category=endcard&request_id=req-1&ad_format=REWARDED_VIDEO") == 1 && server.count("sub_category=click&") == 1);

        // With the first download marked running, a second click is expected neither to enqueue
        // again nor to call the listener again.
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_RUNNING);
        handler.onClick(context, null, true, ad[0], "1,2");
        assertEquals(1, downloads.getRequestCount());
        assertEquals("[success]", results.toString());
    }

    @Test
    public void conversionAnswerIsDownloadedAndItsFailureReported() throws Exception {
        // With type code 2000 the landing page answers with JSON holding a click id and a dstlink;
        // the test expects one POST to it and a download of the dstlink rather than the landing
        // page.
        server.serve("/convert", 200, ("{\"data\":{\"clickid\":\"c1\",\"dstlink\":\"" + server.url("/real.apk") + "\"}}").getBytes());
        click(2, "2000", server.url("/convert"), null, new AdUnit[1]);
        await(() -> downloads.getRequestCount() == 1);
        assertEquals(server.url("/real.apk"), shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals(1, server.count("POST /convert"));

        // A 500 with an empty body is expected to yield a download_start point but no new
        // download, so the count stays at the first click's one.
        server.serve("/broken", 500, new byte[0]);
        click(2, "2000", server.url("/broken"), null, new AdUnit[1]);
        await(() -> server.count("category=download_start") == 1);
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void deepLinkOpensWhenSomethingHandlesIt() throws Exception {
        handle("myapp");
        click(1, "1", server.url("/landing"), "myapp://open", new AdUnit[1]);
        // Only the myapp scheme has a handler here, so the deep link itself is expected to open,
        // with a deep link event and a point whose final_url is that link.
        assertEquals("myapp://open", startedUri());
        await(() -> server.count("/t/AD_OPEN_DEEPLINK") == 1 && server.count("final_url=myapp://open") == 1);
    }

    @Test
    public void unhandledDeepLinkFallsBackToTheRedirectedLandingPage() throws Exception {
        // Only http is handled, so the myapp link has no taker; /landing answers with a 302 to
        // /final, and the test expects /final, the URL after the redirect, to be opened.
        handle("http");
        server.redirect("/landing", server.url("/final"));
        click(1, "1", server.url("/landing"), "myapp://open", new AdUnit[1]);
        // Waiting for one listener result before reading the started activity lets any background
        // redirect lookup finish first.
        await(() -> results.size() == 1);
        assertEquals(server.url("/final"), startedUri());
        await(() -> server.count("final_url=" + server.url("/final")) == 1);
        assertEquals(0, server.count("/t/AD_OPEN_DEEPLINK"));
    }

    @Test
    public void landingPageOpensUnresolvedWithoutFinalUrlWhenTrackingIsDisabled() throws Exception {
        handle("http");
        MaterialMeta material = new MaterialMeta();
        material.creative_type = 2;
        material.interaction_type = 1;
        material.landing_page = server.url("/landing");
        AdUnit ad = new AdUnit("req-1", "1", material, server.url("/endcard.html"));
        // With target URL tracking off, the landing page is expected to open as given: no GET
        // /landing reaches the server, so no redirect is followed, and no point carries final_url.
        ad.getAdSetting().targetUrlTrackingDisabled = true;
        // This ad has no tracking URLs and no listener, unlike those built by click, so only the
        // reporter's points reach the server.
        VideoAd.create(ad).clickHandler.onClick(context, null, false, ad, "1,2");
        assertEquals(server.url("/landing"), startedUri());
        await(() -> server.count("sub_category=click") == 1);
        assertEquals(0, server.count("final_url"));
        assertEquals(0, server.count("GET /landing"));
    }

    @Test
    public void showAndCloseTrackTheirEventsAndEndcardPoints() throws Exception {
        AdUnit[] ad = new AdUnit[1];
        // Type 5 with about:blank is expected to start no activity yet still report success.
        ClickHandler handler = click(5, "1", "about:blank", null, ad);
        assertNull(startedUri());
        assertEquals("[success]", results.toString());
        handler.onShow(context, 0, ad[0], "req-1");
        handler.onClose(context, 0, ad[0]);
        // Three endcard points are expected: one each for the helper's click, the show and the
        // close.
        await(() -> server.count("/t/AD_SHOW") == 1 && server.count("/t/AD_CLOSE") == 1
                && server.count("?category=endcard&request_id=req-1") == 3 && server.count("sub_category=show&") == 1
                && server.count("sub_category=close&") == 1);
    }
}
