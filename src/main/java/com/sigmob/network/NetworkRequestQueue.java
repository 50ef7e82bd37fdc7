/*
 * Runs each added request on one of two daemon worker threads and hands its outcome back on the
 * main looper. add() records the request in the current set and submits a Task stamped with an
 * increasing sequence number. perform() fetches and parses on the worker, then posts to the main
 * thread, which removes the request from the set and delivers the result or error unless it was
 * cancelled meanwhile. cancelAll() only flags requests, so a cancelled request still leaves the
 * set through that same post.
 */
package com.sigmob.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs requests off the main thread over HttpURLConnection, higher priority first and in order of
 * arrival within one priority, and delivers their results on the main thread.
 */
public class NetworkRequestQueue {
    private static final int THREADS = 2;

    /**
     * Tie-breaker for Task ordering: the first request added gets 1, so requests of equal priority
     * run in arrival order.
     */
    private final AtomicLong sequence = new AtomicLong();
    /**
     * Requests added and not yet delivered. It is guarded by its own monitor because adds from
     * callers' threads, removals on the main thread and cancelAll can overlap.
     */
    private final Set<BaseRequest<?>> current = new HashSet<>();
    /**
     * Core and maximum size are both two and the queue is unbounded, so execute never rejects.
     * While fewer than two threads exist, a new task starts its own thread straight away, so the
     * ordering applies only to tasks that wait in the queue.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(THREADS, THREADS, 0, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, "sigmob-network");
                // Daemon threads do not keep the process alive when only they remain.
                thread.setDaemon(true);
                return thread;
            });

    public void add(BaseRequest<?> request) {
        synchronized (current) {
            current.add(request);
        }
        executor.execute(new Task(request, sequence.incrementAndGet()));
    }

    /**
     * Cancels every queued or running request with this tag.
     */
    public void cancelAll(Object tag) {
        // tag must be non-null; requests with no tag never match. Cancelling only sets the flag,
        // so a request already fetching finishes its network work but delivers nothing.
        synchronized (current) {
            for (BaseRequest<?> request : current) {
                if (tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void perform(final BaseRequest<T> request) {
        T result = null;
        Exception error = null;
        // A request cancelled before it starts skips the network entirely but still posts, so it
        // is still removed from current.
        if (!request.isCanceled()) {
            try {
                result = request.parseResponse(fetch(request));
            } catch (Exception e) {
                error = e;
            }
        }
        final T response = result;
        final Exception failure = error;
        // Delivery always happens on the main thread, which is where ResponseListener and
        // RequestErrorListener are documented to run.
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (current) {
                current.remove(request);
            }
            // Checked again here because cancelAll may have run while the fetch was in flight.
            if (request.isCanceled()) {
                return;
            }
            if (failure != null) {
                request.deliverError(failure);
            } else {
                request.deliverResponse(response);
            }
        });
    }

    /**
     * Each pass of the loop is one try. Only a socket timeout is retried; an HTTP status of 400 or
     * more, or any other IOException, ends the fetch. With the default policy of 2500 ms, one
     * retry and multiplier 1, a timed-out try is followed by one more 2500 ms try. A second
     * timeout makes retry() return false, and that timeout is rethrown.
     */
    private static byte[] fetch(BaseRequest<?> request) throws IOException {
        BackoffRetryPolicy policy = request.getRetryPolicy();
        while (true) {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            try {
                connection.setConnectTimeout(policy.getCurrentTimeout());
                connection.setReadTimeout(policy.getCurrentTimeout());
                // Method 1 is POST, sent with an empty body; any other method value goes out as
                // HttpURLConnection's default GET.
                if (request.getMethod() == 1) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.getOutputStream().close();
                }
                int code = connection.getResponseCode();
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " from " + request.getUrl());
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return out.toByteArray();
            } catch (SocketTimeoutException e) {
                if (!policy.retry()) {
                    throw e;
                }
            } finally {
                // Runs after every try, including one that will be retried, so each try opens a
                // fresh connection.
                connection.disconnect();
            }
        }
    }

    private final class Task implements Runnable, Comparable<Task> {
        final BaseRequest<?> request;
        final long order;

        Task(BaseRequest<?> request, long order) {
            this.request = request;
            this.order = order;
        }

        @Override
        public void run() {
            perform(request);
        }

        @Override
        public int compareTo(Task other) {
            // The arguments are reversed so the later RequestPriority constant sorts first, e.g.
            // NORMAL before LOW; ties fall back to the lower sequence number.
            int byPriority = other.request.getPriority().compareTo(request.getPriority());
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }
}
