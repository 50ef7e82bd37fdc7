package com.sigmob.sdk.base.models;

import java.io.Serializable;

/**
 * Per-ad switches from the ad server.
 */
public class AdSetting implements Serializable {
    /**
     * When true, the final URL a click lands on is not reported.
     */
    public boolean targetUrlTrackingDisabled;
}
