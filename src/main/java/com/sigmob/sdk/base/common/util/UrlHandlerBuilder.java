package com.sigmob.sdk.base.common.util;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * Builds a UrlHandler for the actions it may take and the listener it reports to.
 */
public class UrlHandlerBuilder {
    /**
     * The set starts empty, so a builder given no actions makes a handler that fails every URL.
     */
    private final EnumSet<UrlAction> supportedUrlActions = EnumSet.noneOf(UrlAction.class);
    private UrlHandlerListener resultListener;
    private boolean targetUrlTrackingDisabled;

    public UrlHandlerBuilder withSupportedUrlActions(@NonNull UrlAction... urlActions) {
        supportedUrlActions.addAll(Arrays.asList(urlActions));
        return this;
    }

    /**
     * Required: build() does not check it, and a handler without a listener throws on its first
     * URL.
     */
    public UrlHandlerBuilder withResultListener(@NonNull UrlHandlerListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    /**
     * The SDK has no in-app browser, so http(s) URLs always go to the system browser.
     */
    public UrlHandlerBuilder withoutInternalBrowser() {
        return this;
    }

    /**
     * With tracking on, http(s) URLs are first resolved through their redirects, so the final
     * URL is the one opened and reported.
     */
    public UrlHandlerBuilder withTargetUrlTrackingDisabled(boolean targetUrlTrackingDisabled) {
        this.targetUrlTrackingDisabled = targetUrlTrackingDisabled;
        return this;
    }

    public UrlHandler build() {
        // The handler keeps this same set, so actions added to the builder after build() reach it
        // too.
        return new UrlHandler(supportedUrlActions, resultListener, targetUrlTrackingDisabled);
    }
}
