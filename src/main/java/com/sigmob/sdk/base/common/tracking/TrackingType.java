package com.sigmob.sdk.base.common.tracking;

/**
 * Where a tracking point goes.
 */
public enum TrackingType {
    /**
     * This is the only value, so a switch over this type has a single case.
     */
    SIGMOB_TRACKING
}
