/*
 * Sorts a URL into an action by its scheme. If the builder did not allow that action, it reports
 * failure; about: URLs are reported as handled without launching anything; all other URLs are
 * launched through Intents. For http(s) URLs with target URL tracking on, it first resolves
 * redirects on a background thread through UrlResolutionTask, then launches the final URL, or the
 * original one if resolution fails. Results reach the result listener as handled or failed.
 */
package com.sigmob.sdk.base.common.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sigmob.sdk.base.exceptions.IntentNotResolvableException;

import java.util.EnumSet;

/**
 * Carries out the action that a URL's scheme calls for: about: is ignored, http(s) opens the
 * browser, any other scheme is followed as a deep link.
 */
public class UrlHandler {
    private final EnumSet<UrlAction> supportedUrlActions;
    private final UrlHandlerListener resultListener;
    private final boolean targetUrlTrackingDisabled;

    UrlHandler(EnumSet<UrlAction> supportedUrlActions, UrlHandlerListener resultListener, boolean targetUrlTrackingDisabled) {
        this.supportedUrlActions = supportedUrlActions;
        this.resultListener = resultListener;
        this.targetUrlTrackingDisabled = targetUrlTrackingDisabled;
    }

    /**
     * UrlResolutionTask also uses this to decide when to stop following redirects; a null URL or a
     * URL without a scheme gives false.
     */
    static boolean isHttp(@Nullable String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public void handleUrl(@NonNull final Context context, @NonNull String url) {
        UrlAction action;
        if ("about".equalsIgnoreCase(Uri.parse(url).getScheme())) {
            action = UrlAction.IGNORE_ABOUT_SCHEME;
        } else if (isHttp(url)) {
            action = UrlAction.OPEN_WITH_BROWSER;
        } else {
            action = UrlAction.FOLLOW_DEEP_LINK;
        }
        // An action missing from the builder's set fails here without launching anything.
        if (!supportedUrlActions.contains(action)) {
            resultListener.onUrlHandleFailed(url, action);
        } else if (action == UrlAction.IGNORE_ABOUT_SCHEME) {
            resultListener.onUrlHandled(url, action);
        } else if (action == UrlAction.OPEN_WITH_BROWSER && !targetUrlTrackingDisabled) {
            // The callback arrives later on the main thread, so the launch happens after handleUrl
            // has already returned.
            UrlResolutionTask.getResolvedUrl(url, new UrlResolutionListener() {
                @Override
                public void onSuccess(@NonNull String resolvedUrl) {
                    launch(context, resolvedUrl, UrlAction.OPEN_WITH_BROWSER);
                }

                @Override
                public void onFailure(@NonNull String url, @Nullable Throwable throwable) {
                    launch(context, url, UrlAction.OPEN_WITH_BROWSER);
                }
            });
        } else {
            launch(context, url, action);
        }
    }

    private void launch(Context context, String url, UrlAction action) {
        try {
            Intents.launchUri(context, Uri.parse(url));
            resultListener.onUrlHandled(url, action);
        } catch (IntentNotResolvableException e) {
            resultListener.onUrlHandleFailed(url, action);
        }
    }
}
