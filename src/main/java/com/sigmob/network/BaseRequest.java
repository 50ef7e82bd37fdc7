package com.sigmob.network;

import android.support.annotation.Nullable;

/**
 * One HTTP request run by NetworkRequestQueue: method 0 is GET, 1 is POST. Subclasses turn the
 * response bytes into their result and hand it on; the base request only sends.
 */
public class BaseRequest<T> {
    private final int method;
    private final String url;
    @Nullable
    private final RequestErrorListener errorListener;
    /**
     * By default each try waits 2500 ms, the timeout never grows, and one retry is allowed: at
     * most two tries.
     */
    private BackoffRetryPolicy retryPolicy = new BackoffRetryPolicy(2500, 1, 1f);
    private Object tag;
    /**
     * Written by cancel on any thread; read both on a network thread and on the main thread.
     */
    private volatile boolean canceled;

    public BaseRequest(int method, String url, @Nullable RequestErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public RequestPriority getPriority() {
        return RequestPriority.NORMAL;
    }

    public BackoffRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setRetryPolicy(BackoffRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * A cancelled request delivers neither its result nor its error.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Runs on a network thread.
     */
    protected T parseResponse(byte[] data) throws Exception {
        // The base request parses to null, so its deliverResponse receives null.
        return null;
    }

    /**
     * Runs on the main thread.
     */
    protected void deliverResponse(T response) {
    }

    /**
     * With no listener, the error is dropped.
     */
    protected void deliverError(Exception error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
