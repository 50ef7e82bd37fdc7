package com.sigmob.image;

import android.os.Looper;

/**
 * Guards the loader's maps, which only the main thread may touch.
 */
final class ThreadChecker {
    private ThreadChecker() {
    }

    /**
     * Also throws on a thread with no Looper, where myLooper() is null.
     */
    static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }
}
