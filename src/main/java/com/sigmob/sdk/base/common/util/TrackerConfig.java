package com.sigmob.sdk.base.common.util;

import java.io.Serializable;

/**
 * Tracker settings of a video config; it holds none yet.
 */
public class TrackerConfig implements Serializable {
}
