package com.sigmob.sdk.base.common;

/**
 * The ad formats a tracking point is reported under.
 */
public enum AdFormat {
    /**
     * DownloadHelper reports download errors under this format.
     */
    REWARDED_VIDEO
}
