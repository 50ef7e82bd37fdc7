/*
 * Holds one served ad. Its request id, type code, creative and endcard URL are fixed; its
 * settings, macro values, extra play trackers and tracking URLs start empty when the object is
 * created and can be changed afterwards. getMacroData and getUrlProcessor return the same
 * MacroData, so a macro set through one applies to URLs processed through the other.
 */
package com.sigmob.sdk.base.models;

import com.sigmob.sdk.ad.QuartileEvent;
import com.sigmob.sdk.base.common.AdEvent;
import com.sigmob.sdk.base.models.sigdsp.pb.MaterialMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

/**
 * One ad as served: its creative, endcard page, settings, macros and tracking URLs.
 */
public class AdUnit implements Serializable {
    private final String requestId;
    private final String typeCode;
    private final MaterialMeta material;
    private final String resourceUrl;
    private final AdSetting adSetting = new AdSetting();
    private final MacroData macroData = new MacroData();
    private final List<QuartileEvent> fractionalTrackers = new ArrayList<>();
    /**
     * Keyed by event, so each event's URLs stay in the order they were added; an event with no
     * URLs has no entry.
     */
    private final EnumMap<AdEvent, List<String>> trackingUrls = new EnumMap<>(AdEvent.class);

    /**
     * typeCode "2000" marks a conversion ad; resourceUrl is the endcard page.
     */
    public AdUnit(String requestId, String typeCode, MaterialMeta material, String resourceUrl) {
        this.requestId = requestId;
        this.typeCode = typeCode;
        this.material = material;
        this.resourceUrl = resourceUrl;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public MaterialMeta getMaterial() {
        return material;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public AdSetting getAdSetting() {
        return adSetting;
    }

    public MacroData getMacroData() {
        return macroData;
    }

    /**
     * Processes click URLs; the macros do that.
     */
    public MacroData getUrlProcessor() {
        return macroData;
    }

    /**
     * Play trackers beyond the quartiles; the list is open for adding them.
     */
    public List<QuartileEvent> getFractionalTrackers() {
        return fractionalTrackers;
    }

    /**
     * Creates the event's list on first use; a duplicate URL is kept as a second entry.
     */
    public void addTrackingUrl(AdEvent event, String url) {
        List<String> urls = trackingUrls.get(event);
        if (urls == null) {
            urls = new ArrayList<>();
            trackingUrls.put(event, urls);
        }
        urls.add(url);
    }

    public List<String> getTrackingUrls(AdEvent event) {
        List<String> urls = trackingUrls.get(event);
        // Returns the live list, or a shared immutable empty list when the event has none. Callers
        // never get null, but they must not add to the result.
        return urls == null ? Collections.<String>emptyList() : urls;
    }
}
