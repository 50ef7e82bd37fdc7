package com.sigmob.image;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.sigmob.network.BackoffRetryPolicy;
import com.sigmob.network.BaseRequest;
import com.sigmob.network.RequestErrorListener;
import com.sigmob.network.RequestPriority;
import com.sigmob.network.ResponseListener;

/**
 * Bitmap GET request at low priority, decoded with the given config and size limits.
 */
public class ImageRequest extends BaseRequest<Bitmap> {
    @Nullable
    private ResponseListener<Bitmap> listener;
    private final ImageView.ScaleType scaleType;
    private static final Object lock = new Object();
    private final Bitmap.Config config;
    private final int width;
    private final int height;
    /**
     * Guards listener so cancel, which may run on another thread, clears it in one step.
     */
    private final Object listenerLock = new Object();

    public ImageRequest(String url, ResponseListener<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, @Nullable RequestErrorListener errorListener) {
        // Method 0 is passed to the base request together with the URL and error listener.
        super(0, url, errorListener);
        // Retries with a 1000 ms first timeout, 2 retries and a 2.0 backoff multiplier.
        BackoffRetryPolicy retryPolicy = new BackoffRetryPolicy(1000, 2, 2.0F);
        this.setRetryPolicy(retryPolicy);
        this.listener = listener;
        this.config = decodeConfig;
        this.width = maxWidth;
        this.height = maxHeight;
        this.scaleType = scaleType;
    }

    @Override
    public RequestPriority getPriority() {
        return RequestPriority.LOW;
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized(this.listenerLock) {
            this.listener = null;
        }
    }
}
