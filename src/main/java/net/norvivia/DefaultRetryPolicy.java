/*
 * Keeps only the initial timeout; the retry count and backoff arguments are not stored.
 */
package net.norvivia;

public class DefaultRetryPolicy {

    public int currentTimeout;

    public int attempts;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        currentTimeout = initialTimeoutMs;
    }
}
