package com.sigmob.sdk.ad;

import java.io.Serializable;

/**
 * Picks the URL a click acts on from the kind of creative and resource.
 */
public class UrlResolver implements Serializable {
    private final ResourceType resourceType;
    private final CreativeType creativeType;

    UrlResolver(String resourceUrl, ResourceType resourceType, CreativeType creativeType, int width, int height) {
        this.resourceType = resourceType;
        this.creativeType = creativeType;
    }

    /**
     * An image creative clicks through to its clickThroughUrl; a JavaScript creative or an HTML
     * or iframe resource goes to the URL the page asked for; anything else gives null.
     */
    String resolve(String clickThroughUrl, String webUrl) {
        // Checked first, so an image creative uses clickThroughUrl even when its resource is HTML.
        if (creativeType == CreativeType.IMAGE) {
            return clickThroughUrl;
        }
        if (creativeType == CreativeType.JAVASCRIPT || resourceType == ResourceType.HTML_RESOURCE || resourceType == ResourceType.IFRAME_RESOURCE) {
            return webUrl;
        }
        return null;
    }
}
