/*
 * Tests the shared image loader against a local test server. A first load answers at once with no
 * bitmap, then later with the fetched one; a repeated key is served from memory; two loads of one
 * URL share a single fetch; cancelling the only waiting container stops delivery; and a failed
 * fetch reaches the error listener and is fetched again next time. Each event is recorded as a
 * string of the immediate flag and the bitmap size.
 */
package com.sigmob.image;

import static com.sigmob.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sigmob.TestServer;
import com.sigmob.sdk.base.network.ImageLoaderHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final TestServer server = new TestServer();
    /**
     * This is the process-wide loader, so its cache and in-flight map outlast a single test; the
     * distinct query strings below give each test its own URL.
     */
    private final ImageLoader loader = ImageLoaderHolder.getImageLoader();
    private final List<String> events = new ArrayList<>();
    private final ImageListener listener = new ImageListener() {
        @Override
        public void onResponse(ImageContainer response, boolean isImmediate) {
            Object bitmap = response.getBitmap();
            events.add(isImmediate + (bitmap == null ? " empty" : " " + response.getBitmap().getWidth() + "x" + response.getBitmap().getHeight()));
        }

        @Override
        public void onErrorResponse(Exception error) {
            events.add("error " + error.getMessage());
        }
    };

    public ImageLoaderTest() throws Exception {
    }

    @Before
    public void serveImage() throws Exception {
        server.serve("/icon.png", 200, TestServer.png(40, 20));
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void loadFetchesDecodesFitsAndThenServesFromCache() throws Exception {
        // With 20 and 0 as the last two arguments, the 40x20 image arrives as 20x10, keeping its
        // aspect ratio.
        loader.load(server.url("/icon.png"), listener, 20, 0);
        assertEquals("true empty", events.get(0));
        await(() -> events.size() == 2);
        assertEquals("false 20x10", events.get(1));

        ImageContainer cached = loader.load(server.url("/icon.png"), listener, 20, 0);
        assertEquals("true 20x10", events.get(2));
        cached.cancelRequest();
        // A single server hit shows that the second load came from the cache.
        assertEquals(1, server.count("/icon.png"));
    }

    @Test
    public void loadsOfOneKeyShareOneRequest() throws Exception {
        loader.load(server.url("/icon.png?shared"), listener);
        loader.load(server.url("/icon.png?shared"), listener);
        await(() -> events.size() == 4);
        assertEquals("[true empty, true empty, false 40x20, false 40x20]", events.toString());
        assertEquals(1, server.count("/icon.png"));
    }

    @Test
    public void cancellingTheLastWaitingContainerDeliversNothing() throws Exception {
        ImageContainer first = loader.load(server.url("/icon.png?cancel"), listener);
        first.cancelRequest();
        // Cancelling the only waiting container removes the in-flight entry at once.
        assertTrue(loader.inFlight.isEmpty());
        // The sleep gives a late response time to arrive before the test checks that nothing more
        // was delivered.
        Thread.sleep(300);
        await(() -> true);
        assertEquals("[true empty]", events.toString());
        assertNull(first.getBitmap());

        loader.load(server.url("/icon.png?cancel"), listener);
        await(() -> events.size() == 3);
        assertEquals("false 40x20", events.get(2));
    }

    @Test
    public void failedFetchReachesTheErrorListenerAndIsTriedAgain() throws Exception {
        server.serve("/missing.png", 404, new byte[0]);
        loader.load(server.url("/missing.png"), listener);
        await(() -> events.size() == 2);
        assertTrue(events.get(1), events.get(1).startsWith("error HTTP 404"));
        // Nothing stays in flight after a failure, so the next load fetches again and the server
        // sees two hits.
        assertTrue(loader.inFlight.isEmpty());

        loader.load(server.url("/missing.png"), listener);
        await(() -> events.size() == 4);
        assertEquals(2, server.count("/missing.png"));
    }
}
