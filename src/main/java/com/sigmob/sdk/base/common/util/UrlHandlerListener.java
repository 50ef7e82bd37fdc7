package com.sigmob.sdk.base.common.util;

import android.support.annotation.NonNull;

/**
 * Told, on the main thread, whether a UrlHandler carried out its action.
 */
public interface UrlHandlerListener {
    void onUrlHandled(@NonNull String url, @NonNull UrlAction urlAction);

    /**
     * Called when the action is not allowed or no activity takes the URL.
     */
    void onUrlHandleFailed(@NonNull String url, @NonNull UrlAction urlAction);
}
