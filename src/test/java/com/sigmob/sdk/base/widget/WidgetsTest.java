/*
 * Checks the ad card, skip button, circular image, dashed line and web view widgets under
 * Robolectric with native graphics, so drawing into a Bitmap yields real pixels to read back. The
 * card loads its icon from a TestServer that serves a 60 by 60 PNG, and the card's own visibility
 * is expected to follow that load: held INVISIBLE until the icon arrives and kept GONE once the
 * load is cancelled. Layout is checked through child order, using each child's text or class name,
 * and touch routing through the shadows' listeners.
 */
package com.sigmob.sdk.base.widget;

import static com.sigmob.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sigmob.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private final TestServer server = new TestServer();
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Declared because both the server and png can throw IOException.
     */
    public WidgetsTest() throws Exception {
        // Answers are keyed by path alone, so every card's icon URL gets this PNG whatever its
        // query.
        server.serve("/icon.png", 200, TestServer.png(60, 60));
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Cards start INVISIBLE so a test can see whether a later setVisibility takes effect or is
     * held back by the icon load.
     */
    private AdCardLayout card(int style, int touchMode, String icon) {
        AdCardLayout card = new AdCardLayout(context, "Title", "Install", 4.5f, "Subtitle", 3, style, server.url(icon),
                Color.BLUE, Color.WHITE, touchMode, Color.WHITE, 255, 8);
        card.setVisibility(View.INVISIBLE);
        return card;
    }

    /**
     * One entry per child in order, the text of a TextView or the simple class name of any other
     * view, so a whole row compares as one string.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            texts.add(child instanceof TextView ? ((TextView) child).getText().toString() : child.getClass().getSimpleName());
        }
        return texts;
    }

    @Test
    public void cardShowsItsRowsAndEntersOnceTheIconHasArrived() throws Exception {
        AdCardLayout card = card(1, 0, "/icon.png?job");
        // Style 1 puts the rating, as text and as a RatingView, between title and button, with a
        // label last.
        assertEquals("[CircleImageView, Title, 4.5, RatingView, Install, 广告]", texts(card).toString());
        // A visible icon means the load has arrived; only then is setVisibility(VISIBLE) expected
        // to take effect.
        await(() -> card.iconView.getVisibility() == View.VISIBLE);
        card.setVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, card.getVisibility());
    }

    @Test
    public void otherStylesShowTheSubtitle() {
        // Style 2 shows the subtitle in place of style 1's rating pair.
        assertEquals("[CircleImageView, Title, Subtitle, Install, 广告]", texts(card(2, 0, "/icon.png?sub")).toString());
    }

    @Test
    public void visibleBeforeTheIconWaitsForIt() throws Exception {
        AdCardLayout card = card(1, 0, "/icon.png?early");
        card.setVisibility(View.VISIBLE);
        // Asked to show before its icon arrives, the card stays INVISIBLE and is expected to turn
        // visible by itself once the load completes.
        assertEquals(View.INVISIBLE, card.getVisibility());
        await(() -> card.getVisibility() == View.VISIBLE);
    }

    @Test
    public void touchModeOneSendsTouchesToTheButtonOnly() {
        View.OnTouchListener listener = (v, event) -> true;
        AdCardLayout card = card(1, 1, "/icon.png?touch");
        card.setOnTouchListener(listener);
        assertNull(shadowOf(card).getOnTouchListener());
        // With touch mode 1 the listener is expected on child 4, which the style 1 order puts at
        // the Install button, and not on the card.
        assertSame(listener, shadowOf(card.getChildAt(4)).getOnTouchListener());
    }

    @Test
    public void goneCancelsTheIconLoad() throws Exception {
        AdCardLayout card = card(1, 0, "/icon.png?gone");
        card.setVisibility(View.GONE);
        // The sleep gives the server time to answer, and await with a true condition idles the
        // main looper once so any posted result would run; the icon staying INVISIBLE shows the
        // result was dropped, and the card then ignores a later VISIBLE.
        Thread.sleep(300);
        await(() -> true);
        assertEquals(View.INVISIBLE, card.iconView.getVisibility());
        card.setVisibility(View.VISIBLE);
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void skipButtonCountsDownThenShowsThePill() {
        SkipButtonView button = new SkipButtonView(context);
        // Child 0 is the countdown text; the pill is read as child 1 only after showSkipButton.
        TextView countdown = (TextView) button.getChildAt(0);
        button.setCountdown(5);
        assertEquals("5", countdown.getText().toString());
        button.showSkipButton();
        TextView pill = (TextView) button.getChildAt(1);
        assertEquals(View.GONE, countdown.getVisibility());
        // After showSkipButton the countdown is GONE and the pill stays INVISIBLE until the next
        // count gives it text.
        assertEquals(View.INVISIBLE, pill.getVisibility());
        button.setCountdown(4);
        assertEquals("跳过 4", pill.getText().toString());
        assertEquals(View.VISIBLE, pill.getVisibility());
        FrameLayout parent = new FrameLayout(context);
        parent.addView(button);
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // Measured under an AT_MOST bound of 1000, the button must be at least as wide as the pill
        // text plus the pill's left and right padding, so the text is not clipped.
        assertTrue(button.getMeasuredWidth() >= pill.getPaddingLeft() + pill.getPaint().measureText("跳过 4") + pill.getPaddingRight());
        button.setCountdown(0);
        // A count of 0 hides the pill.
        assertEquals(View.GONE, pill.getVisibility());
    }

    /**
     * Lays the view out at exactly width by height and draws it onto a new ARGB_8888 bitmap, which
     * starts transparent, so pixels left unpainted read as TRANSPARENT.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void circleImageViewDrawsACircleOrARoundedSquare() {
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        CircleImageView view = new CircleImageView(context);
        view.setImageBitmap(red);
        Bitmap circle = draw(view, 100, 100);
        assertEquals(Color.RED, circle.getPixel(50, 50));
        // (8, 8) lies about 59 px from the centre (50, 50), outside the radius-50 circle, so it
        // stays transparent.
        assertEquals(Color.TRANSPARENT, circle.getPixel(8, 8));

        view.circle = false;
        view.cornerRadius = 4;
        // As a square with corner radius 4, only pixels within 4 px of a corner are cut away, so
        // (8, 8) is expected to be red.
        assertEquals(Color.RED, draw(view, 100, 100).getPixel(8, 8));
    }

    @Test
    public void dashedLineViewDrawsADashedVerticalLine() {
        Bitmap line = draw(new DashedLineView(context), 10, 30);
        // The line is expected at x 0 only: (0, 5) falls on a dash, (0, 12) on a gap, and (5, 5)
        // beside the line.
        assertEquals(Color.DKGRAY, line.getPixel(0, 5));
        assertEquals(Color.TRANSPARENT, line.getPixel(0, 12));
        assertEquals(Color.TRANSPARENT, line.getPixel(5, 5));
    }

    @Test
    public void baseWebViewIsConfiguredAndCleanedBeforeDestroy() {
        BaseWebView webView = new BaseWebView(context);
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        // Expected settings are JavaScript and DOM storage on, no cache, and media playback
        // without a user gesture.
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertFalse(settings.getMediaPlaybackRequiresUserGesture());
        FrameLayout parent = new FrameLayout(context);
        parent.addView(webView);
        // destroy is expected to detach the view from its parent and load about:blank as well as
        // reach the platform's destroy.
        webView.destroy();
        assertEquals(0, parent.getChildCount());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
