package com.sigmob.sdk.base.common.tracking;

import android.net.Uri;

import com.sigmob.network.BaseRequest;
import com.sigmob.sdk.base.common.AdFormat;
import com.sigmob.sdk.base.common.logging.Logger;
import com.sigmob.sdk.base.models.AdUnit;
import com.sigmob.sdk.base.network.ImageLoaderHolder;

import java.util.Map;

/**
 * Sends tracking points as GET requests to the report URL; without one it only logs them.
 */
public class TrackingReporter {
    private static final TrackingReporter INSTANCE = new TrackingReporter();

    private String reportUrl;

    public static TrackingReporter getInstance() {
        return INSTANCE;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    /**
     * One point: the map's non-null values plus category, request id and ad format as query
     * parameters.
     */
    public void report(AdUnit ad, TrackingType type, AdFormat format, String requestId, String category, Map<String, String> map) {
        // The point is logged before the URL check, so it shows in the log even when nothing is
        // sent.
        Logger.log("point " + category + " " + requestId + " " + map);
        if (reportUrl == null) {
            return;
        }
        // format must not be null; its enum name is sent as it stands.
        Uri.Builder builder = Uri.parse(reportUrl).buildUpon()
                .appendQueryParameter("category", category)
                .appendQueryParameter("request_id", requestId)
                .appendQueryParameter("ad_format", format.name());
        // Null values are skipped. A map key equal to a fixed parameter adds a second copy rather
        // than replacing it.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // Sent as method 0 with no listener, so nothing waits for the answer.
        ImageLoaderHolder.getRequestQueue().add(new BaseRequest<Void>(0, builder.build().toString(), null));
    }
}
