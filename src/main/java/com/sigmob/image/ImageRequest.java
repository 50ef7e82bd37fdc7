/*
 * Downloads an image at low priority with a backoff retry policy, decodes it in the configured
 * pixel format and resizes it to the requested limits. cancel clears the listener, so a bitmap
 * that arrives afterwards is not delivered.
 */
package com.sigmob.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.sigmob.network.BackoffRetryPolicy;
import com.sigmob.network.BaseRequest;
import com.sigmob.network.RequestErrorListener;
import com.sigmob.network.RequestPriority;
import com.sigmob.network.ResponseListener;

import java.io.IOException;

public class ImageRequest extends BaseRequest<Bitmap> {
    @Nullable
    private ResponseListener<Bitmap> listener;
    private final ImageView.ScaleType scaleType;
    private static final Object lock = new Object();
    private final Bitmap.Config config;
    private final int width;
    private final int height;
    /**
     * Guards listener between cancel and deliverResponse.
     */
    private final Object listenerLock = new Object();

    public ImageRequest(String url, ResponseListener<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, @Nullable RequestErrorListener errorListener) {
        super(0, url, errorListener);
        this.setRetryPolicy(new BackoffRetryPolicy(1000, 2, 2.0F));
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

    /**
     * Decodes under the static lock, so one image at a time holds decoding memory.
     */
    @Override
    protected Bitmap parseResponse(byte[] data) throws IOException {
        synchronized (lock) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = this.config;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                // A body BitmapFactory cannot decode becomes an IOException rather than a null
                // result.
                throw new IOException("Undecodable image from " + getUrl());
            }
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // FIT_XY stretches to the exact limits, and a missing limit falls back to the source
            // size; e.g. 400x300 with limits 200x0 becomes 200x300.
            if (this.scaleType == ImageView.ScaleType.FIT_XY) {
                int targetWidth = this.width > 0 ? this.width : bitmapWidth;
                int targetHeight = this.height > 0 ? this.height : bitmapHeight;
                return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            }
            // Other scale types keep the aspect ratio and only shrink: scale is the least of 1 and
            // each set limit over its side. E.g. 400x300 with limits 200x200 gives min(1, 0.5,
            // 0.67) = 0.5, so 200x150; Math.max keeps each side at least 1 pixel.
            float scale = 1f;
            if (this.width > 0) {
                scale = Math.min(scale, (float) this.width / bitmapWidth);
            }
            if (this.height > 0) {
                scale = Math.min(scale, (float) this.height / bitmapHeight);
            }
            if (scale < 1f) {
                return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmapWidth * scale)), Math.max(1, (int) (bitmapHeight * scale)), true);
            }
            return bitmap;
        }
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        ResponseListener<Bitmap> current;
        synchronized (this.listenerLock) {
            // The listener is copied under the lock and called outside it, so a concurrent cancel
            // cannot null it between the check and the call.
            current = this.listener;
        }
        if (current != null) {
            current.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized(this.listenerLock) {
            this.listener = null;
        }
    }
}
