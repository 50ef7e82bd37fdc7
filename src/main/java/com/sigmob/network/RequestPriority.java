package com.sigmob.network;

/**
 * Order in which queued requests run; a later constant runs first.
 */
public enum RequestPriority {
    /**
     * Task compares priorities by ordinal in reverse, so NORMAL runs before LOW.
     */
    LOW,
    NORMAL
}
