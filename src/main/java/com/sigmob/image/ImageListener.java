/*
 * Image callback; isImmediate marks the synchronous call made inside load.
 */
package com.sigmob.image;

import com.sigmob.network.RequestErrorListener;

public interface ImageListener extends RequestErrorListener {
    void onResponse(ImageContainer response, boolean isImmediate);
}
