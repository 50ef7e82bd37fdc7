package com.sigmob.network;

/**
 * Gets a request's parsed result on the main thread.
 */
public interface ResponseListener<T> {
    /**
     * Does nothing unless overridden.
     */
    default void onResponse(T response) {
    }
}
