package com.sigmob.sdk.base.common.utils;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Leaves a WebView stopped, blank and out of its parent before it is destroyed.
 */
public final class WebViewCleaner {
    private WebViewCleaner() {
    }

    public static void clean(WebView webView) {
        webView.stopLoading();
        // Loading about:blank drops the page's content before the view is torn down.
        webView.loadUrl("about:blank");
        // A view with no parent, or whose parent is not a ViewGroup, is left in place.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
    }
}
