package com.sigmob.sdk.base.common;

/**
 * Events an ad unit holds tracking URLs for.
 */
public enum AdEvent {
    /**
     * values() returns these in this order; the example registers one tracking URL for each.
     */
    AD_START,
    AD_PLAY_QUARTER,
    AD_PLAY_TWO_QUARTERS,
    AD_PLAY_THREE_QUARTERS,
    AD_PLAY_COMPLETE,
    AD_COMPLETE,
    AD_SKIP,
    AD_FINISH,
    AD_SHOW,
    AD_CLICK,
    AD_COMPANION_CLICK,
    AD_OPEN_DEEPLINK,
    AD_CLOSE
}
