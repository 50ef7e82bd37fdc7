/*
 * A web view that loads the ad's resource URL as soon as it is constructed and routes user actions
 * to the ClickHandler. A tap goes to the material's landing page together with its coordinates,
 * and any navigation the page starts is handed over rather than loaded.
 */
package com.sigmob.sdk.ad;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sigmob.sdk.base.models.AdUnit;
import com.sigmob.sdk.base.widget.BaseWebView;

/**
 * The endcard: shows the ad's resource page and turns a tap, or the page's own navigation, into
 * a click.
 */
class TouchSurface extends BaseWebView {
    TapListener tapListener;

    TouchSurface(final Context context, final AdUnit ad, final ClickHandler clickHandler) {
        super(context);
        setOnTouchListener(new TapDetector(this));
        tapListener = new TapListener() {
            @Override
            public void onTap(MotionEvent downEvent, MotionEvent upEvent) {
                // Coordinates are truncated to ints, down point first and then up point, e.g. a
                // tap from 100,200 to 101,201 gives 100,200,101,201.
                String coordinates = (int) downEvent.getX() + "," + (int) downEvent.getY() + "," + (int) upEvent.getX() + "," + (int) upEvent.getY();
                clickHandler.onClick(context, ad.getMaterial().landing_page, false, ad, coordinates);
            }
        };
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                clickHandler.onClick(context, url, false, ad, null);
                // Returning true keeps the web view from loading the URL itself.
                return true;
            }
        });
        loadUrl(ad.getResourceUrl());
    }
}
