package com.sigmob.sdk.base.common.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Gets the end of a URL's redirects on the main thread.
 */
public interface UrlResolutionListener {
    void onSuccess(@NonNull String resolvedUrl);

    /**
     * Gets the original URL, so the caller can still open it.
     */
    void onFailure(@NonNull String url, @Nullable Throwable throwable);
}
