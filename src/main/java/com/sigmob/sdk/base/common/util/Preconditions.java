/*
 * Static argument checks that throw at once: a NullPointerException for a null reference, with a
 * default or given message, and an IllegalArgumentException for a false expression.
 */
package com.sigmob.sdk.base.common.util;

/**
 * Argument checks that throw at once.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Delegates with a generic default message.
     */
    public static void checkNotNull(Object reference) {
        checkNotNull(reference, "Object can not be null.");
    }

    public static void checkNotNull(Object reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException("Illegal argument.");
        }
    }
}
