/*
 * Distinguishes plain tracking URLs from quartile progress events.
 */
package com.sigmob.sdk.ad;

public enum EventType {
    TRACKING_URL,
    QUARTILE_EVENT
}
