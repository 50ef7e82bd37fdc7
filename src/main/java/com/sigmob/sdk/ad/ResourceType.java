/*
 * Four resource kinds as plain constants, with no fields or behavior.
 */
package com.sigmob.sdk.ad;

public enum ResourceType {
    STATIC_RESOURCE,
    HTML_RESOURCE,
    IFRAME_RESOURCE,
    NATIVE_RESOURCE,
}
