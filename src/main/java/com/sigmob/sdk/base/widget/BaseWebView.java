/*
 * Gives every instance one fixed WebSettings profile at construction: JavaScript and DOM storage
 * on, a wide viewport with zoom, no HTTP cache, media playback without a user gesture and mixed
 * content in compatibility mode. On KitKat, the first instance in the process also attaches a 1x1
 * transparent WebView to its own window. destroy clears the view through WebViewCleaner and
 * removes child views before handing over to WebView.destroy.
 */
package com.sigmob.sdk.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.sigmob.sdk.base.common.logging.Logger;
import com.sigmob.sdk.base.common.utils.WebViewCleaner;

public class BaseWebView extends WebView {

    /**
     * Shared by all instances, so the hidden-view setup is attempted only for the first instance
     * constructed in the process.
     */
    private static boolean sInitialized;

    public BaseWebView(Context context) {
        super(context);
        configureSettings(getSettings());
        if (!sInitialized) {
            initHiddenWebView(getContext());
            sInitialized = true;
        }
    }

    // On KitKat only: attach a 1x1 hidden WebView to the window, done once per process.
    private void initHiddenWebView(@NonNull final Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // Built on the application context so the long-lived hidden view holds no reference to
            // the calling Activity.
            final WebView hiddenWebView = new WebView(context.getApplicationContext());
            hiddenWebView.setBackgroundColor(Color.TRANSPARENT);
            hiddenWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);

            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = 1;
            layoutParams.height = 1;
            // A toast-type window that is neither touchable nor focusable, so the 1x1 view never
            // takes input from the app.
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            layoutParams.format = PixelFormat.TRANSPARENT;
            layoutParams.gravity = Gravity.TOP | Gravity.START;

            final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // With no WindowManager the view is not added, yet sInitialized is still set
            // afterwards, so no later instance retries.
            if (manager != null) {
                manager.addView(hiddenWebView, layoutParams);
            }
        }
    }

    private void configureSettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Every load goes to the network; no cached copies are used.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 设置插件状态
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            // 媒体自动播放
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 and up: an HTTPS page may load some HTTP subresources under WebView's
            // compatibility rules instead of having all of them blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    protected void setPluginState(boolean status) {
        // From API 18 on, this returns without touching the settings, so status only matters on
        // older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        if (status) {
            getSettings().setPluginState(WebSettings.PluginState.ON);
        } else {
            getSettings().setPluginState(WebSettings.PluginState.OFF);
        }
    }

    @Deprecated
    void setIsDestroyed(boolean destroyed) {
    }

    @Override
    public void destroy() {
        Logger.log(" BaseWebView destroy called ");
        // Cleanup runs before super.destroy because a WebView must not be used once destroyed.
        WebViewCleaner.clean(this);
        removeAllViews();
        super.destroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


}
