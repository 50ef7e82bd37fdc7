package com.sigmob.network;

/**
 * Timeout for each try of a request, multiplied by the backoff multiplier after each timed-out try
 * until the retries are spent.
 */
public class BackoffRetryPolicy {
    private int currentTimeoutMs;
    private int retryCount;
    private final int maxRetries;
    private final float backoffMultiplier;

    public BackoffRetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /**
     * Counts one more try; returns false once the retries are spent.
     */
    public boolean retry() {
        retryCount++;
        // The int cast truncates. 2500 ms with multiplier 2 gives 5000, then 10000; with 1f it
        // stays the same.
        currentTimeoutMs = (int) (currentTimeoutMs * backoffMultiplier);
        // With maxRetries 1 the first call returns true and the second false, so a request gets at
        // most maxRetries + 1 tries.
        return retryCount <= maxRetries;
    }
}
