/*
 * Drives a repeating callback on a handler's thread: each run calls onProgress and reposts itself
 * after the interval, until stop clears the flag and removes the pending post.
 */
package com.sigmob.sdk.base.common.task;

import android.os.Handler;

/**
 * Calls onProgress on the handler's thread every interval until stopped.
 */
public abstract class ProgressRunnable implements Runnable {
    private final Handler handler;
    private long intervalMillis;
    private boolean running;

    protected ProgressRunnable(Handler handler) {
        this.handler = handler;
    }

    public abstract void onProgress();

    public void startRepeating(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        // Calling this again while running only updates the interval, so a second loop is never
        // started.
        if (!running) {
            running = true;
            handler.post(this);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (running) {
            onProgress();
            handler.postDelayed(this, intervalMillis);
        }
    }
}
