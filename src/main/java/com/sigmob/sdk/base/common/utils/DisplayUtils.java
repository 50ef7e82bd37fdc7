package com.sigmob.sdk.base.common.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels on the context's screen.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int dipsToIntPixels(float dips, Context context) {
        // E.g. 14 dips at density 1.5 gives 21.0, so 21; at density 2.625 it gives 36.75, so 37.
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Truncated, for widths that must not grow.
     */
    public static int dipsToPixels(float dips, Context context) {
        // E.g. 36.75 becomes 36.
        return (int) (dips * context.getResources().getDisplayMetrics().density);
    }
}
