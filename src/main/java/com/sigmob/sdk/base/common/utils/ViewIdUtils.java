package com.sigmob.sdk.base.common.utils;

import android.view.View;

/**
 * Ids for views made in code.
 */
public final class ViewIdUtils {
    private ViewIdUtils() {
    }

    public static int generateViewId() {
        // These ids never collide with aapt-made resource ids; the call needs API 17.
        return View.generateViewId();
    }
}
