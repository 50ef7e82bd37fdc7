package com.sigmob.sdk.base.network;

import com.sigmob.network.RequestErrorListener;

/**
 * Gets a conversion answer's click id and destination link, or its failure.
 */
public interface GDTConvertListener extends RequestErrorListener {
    /**
     * Does nothing by default, so an implementer that needs the result must override it.
     */
    default void onSuccess(String clickId, String dstLink) {
    }
}
