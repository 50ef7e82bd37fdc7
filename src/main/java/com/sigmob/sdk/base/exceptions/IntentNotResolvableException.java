package com.sigmob.sdk.base.exceptions;

/**
 * Nothing on the device handles an intent.
 */
public class IntentNotResolvableException extends Exception {
    /**
     * A checked exception, so callers of Intents.launchUri must handle a missing handler.
     */
    public IntentNotResolvableException(String message) {
        super(message);
    }
}
