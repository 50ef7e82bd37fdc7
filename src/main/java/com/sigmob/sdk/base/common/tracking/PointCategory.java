package com.sigmob.sdk.base.common.tracking;

import java.util.Locale;

/**
 * Categories of tracking points; the value sent is the lower-case name.
 */
public enum PointCategory {
    CLICK,
    COMPANION,
    ENDCARD,
    TARGET_URL,
    CLOSE,
    DOWNLOAD_START,
    PLAY;

    /**
     * Locale.US keeps the lower-casing the same whatever the device locale is.
     */
    public String getValue() {
        return name().toLowerCase(Locale.US);
    }
}
