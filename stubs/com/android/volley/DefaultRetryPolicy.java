// Stands in for VolleyPlus (DWorkS) com.android.volley.DefaultRetryPolicy: timeout, retry count and backoff of a request.
package com.android.volley;

/**
 * Only holds values: unlike Volley's class it has no retry() and never grows its own timeout, so
 * Request.perform does the backoff.
 */
public class DefaultRetryPolicy {
    public static final int DEFAULT_TIMEOUT_MS = 2500;
    public static final int DEFAULT_MAX_RETRIES = 1;
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private final int mCurrentTimeoutMs;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    public int getMaxNumRetries() {
        return mMaxNumRetries;
    }

    public float getBackoffMultiplier() {
        return mBackoffMultiplier;
    }
}
