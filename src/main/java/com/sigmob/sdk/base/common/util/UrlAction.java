package com.sigmob.sdk.base.common.util;

/**
 * What a UrlHandler does with a URL, chosen by its scheme.
 */
public enum UrlAction {
    /**
     * An about: URL is reported as handled without launching anything.
     */
    IGNORE_ABOUT_SCHEME,
    OPEN_WITH_BROWSER,
    FOLLOW_DEEP_LINK
}
