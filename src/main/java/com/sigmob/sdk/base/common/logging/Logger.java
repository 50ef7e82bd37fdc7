/*
 * Writes SDK messages to the Android debug log under one fixed tag.
 */
package com.sigmob.sdk.base.common.logging;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public final class Logger {
    private static final String TAG = "sigmob";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
