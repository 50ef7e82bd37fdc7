package com.sigmob.sdk.base.network;

import com.sigmob.network.BaseRequest;
import com.sigmob.sdk.base.common.AdEvent;
import com.sigmob.sdk.base.models.AdUnit;

/**
 * Sends an ad's tracking URLs for an event, with the ad's macros replaced.
 */
public final class AdEventTracker {
    private AdEventTracker() {
    }

    public static void track(AdUnit ad, AdEvent event) {
        // An event with no URLs sends nothing; each URL goes out as its own request.
        for (String url : ad.getTrackingUrls(event)) {
            // Macros are replaced at send time, so values set just before tracking are the ones
            // used.
            ImageLoaderHolder.getRequestQueue().add(new BaseRequest<Void>(0, ad.getMacroData().process(url), null));
        }
    }
}
