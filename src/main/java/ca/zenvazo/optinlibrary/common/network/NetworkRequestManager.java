/*
 * Wraps one process-wide Volley request queue and a retry policy, both held in static fields. init
 * must run first: it creates the queue and builds the retry policy from the given timeout. Every
 * addRequests overload funnels into the varargs form, which throws if the queue does not exist
 * yet. Each queued request gets its cache flag set and a fresh copy of the shared retry policy.
 * removeRequest cancels a single request, and reset empties the queue's cache but keeps the queue
 * itself.
 */
package ca.zenvazo.optinlibrary.common.network;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

import java.util.List;

/**
 * A class for sending multiple requests via a Volley-managed queue.
 */
public final class NetworkRequestManager {
    private static RequestQueue mRequestQueue;
    private static RetryPolicy sRetryPolicy;

    /**
     * Only the first call builds the queue and policy; later calls just log, so calling
     * init(context, 5000) after init(context) keeps 30000 ms. The long timeout is narrowed to int,
     * so values above Integer.MAX_VALUE wrap. The policy allows zero retries with a backoff
     * multiplier of 1.
     */
    public static synchronized void init(@NonNull final Context context, @IntRange(from = 1000) long connectionTimeoutMs) {
        LogUtils.LOGD(VolleyLog.TAG, "init() called with: context = [" + context + "], connectionTimeoutMs = [" + connectionTimeoutMs + "]");
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
            sRetryPolicy = new DefaultRetryPolicy(Long.valueOf(connectionTimeoutMs).intValue(), 0,
                    1.0F);
        } else {
            LogUtils.LOGW(VolleyLog.TAG, "init: Already called");
        }
    }

    public static synchronized void init(@NonNull final Context context) {
        init(context, 30000L);
    }

    public static void addRequests(@NonNull final List<Request> requests) {
        addRequests(true, requests);
    }

    public static void addRequests(final boolean shouldCache, @NonNull final List<Request> requests) {
        // The list is copied into an array so the varargs overload does all the work; an empty
        // list queues nothing.
        addRequests(shouldCache, requests.toArray(new Request[requests.size()]));
    }

    public static void addRequests(@NonNull final Request... requests) {
        addRequests(true, requests);
    }

    public static void addRequests(final boolean shouldCache, @NonNull final Request... requests) {
        // Not synchronized with init, so init must have finished before any request is added.
        if (mRequestQueue == null) {
            throw new RuntimeException("Request queue is null; Did you forget to call init()?");
        }
        // Null entries are skipped without error.
        for (final Request request : requests) {
            if (request != null) {
                request.setShouldCache(shouldCache);
                if (!shouldCache) {
                    // Besides keeping this response out of the cache, this drops any entry already
                    // stored under the same cache key.
                    mRequestQueue.getCache().remove(request.getCacheKey());
                }

                // A fresh copy of the shared policy replaces any retry policy the caller set on the request.
                request.setRetryPolicy(new DefaultRetryPolicy(sRetryPolicy.getCurrentTimeout(),
                        sRetryPolicy.getCurrentRetryCount(), 1.0F));

                // The copy takes the shared policy's current timeout and current retry count;
                // nothing here ever retries the shared policy, so these stay at the init timeout
                // and 0.
                mRequestQueue.add(request);
            }
        }
    }

    public static void removeRequest(@NonNull final Request request) {
        // Only marks the request cancelled; a request that was never queued is unaffected beyond
        // that flag.
        request.cancel();
    }

    public static void reset() {
        if (mRequestQueue != null) {
            // Clears cached responses only; the queue and retry policy stay, so init is not needed
            // again.
            mRequestQueue.getCache().clear();
        }
    }

}
