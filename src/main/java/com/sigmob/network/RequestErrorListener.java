package com.sigmob.network;

/**
 * Gets a request's failure on the main thread.
 */
public interface RequestErrorListener {
    /**
     * Does nothing unless overridden.
     */
    default void onErrorResponse(Exception error) {
    }
}
