/*
 * Receives a finished tap as the pair of down and up events that TapDetector passes.
 */
package com.sigmob.sdk.ad;

import android.view.MotionEvent;

public interface TapListener {
    void onTap(MotionEvent downEvent, MotionEvent upEvent);
}
