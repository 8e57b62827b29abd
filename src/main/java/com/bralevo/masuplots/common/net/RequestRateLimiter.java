package com.bralevo.masuplots.common.net;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.LongSupplier;

/**
 * Per-player/per-request token buckets for server-side spam protection. This class is
 * self-contained and has no Minecraft or networking dependencies.
 *
 * <p>The clock is injected via a {@link LongSupplier} that returns milliseconds, making the
 * limiter deterministic in tests without any {@code Thread.sleep}.
 *
 * <p>Token-bucket semantics: each {@link BucketKey} starts with {@code burst} tokens.
 * {@link #tryAcquire} refills tokens proportional to elapsed time (capped at {@code burst}),
 * then decrements by one if at least one token is available, returning {@code true}; otherwise
 * returns {@code false}.
 *
 * <p>NOT thread-safe — callers own the synchronisation.
 */
public final class RequestRateLimiter {

    /**
     * The per-request-type rate-limit constants. Each enum value encodes both the burst capacity
     * (maximum tokens stored) and the refill period (milliseconds between each token added).
     *
     * <ul>
     *   <li>A full burst is always allowed immediately.</li>
     *   <li>Sustained throughput is {@code 1 / refillMillis} requests per millisecond.</li>
     * </ul>
     */
    public enum Request {
        /** preview-plot: 0.5 s refill → ~2/s sustained. */
        PREVIEW_PLOT(5, 500L),
        /** open-stores: 2 s refill → ~0.5 open/s. */
        OPEN_STORES(2, 2_000L),
        /** refresh-wares: 5 s refill → ~0.2 refresh/s. */
        REFRESH_WARES(1, 5_000L),
        /** shop-action ops: 1 s refill → ~1/s sustained. */
        SHOP_ACTION(4, 1_000L);

        private final int burst;
        private final long refillMillis;

        Request(int burst, long refillMillis) {
            this.burst = burst;
            this.refillMillis = refillMillis;
        }

        /**
         * With a burst of 1 (REFRESH_WARES), a second request within 5 s is always refused.
         */
        public int burst() {
            return burst;
        }

        public long refillMillis() {
            return refillMillis;
        }
    }

    /** A (player, request-type) pair — the token bucket's identity. */
    private record BucketKey(UUID playerId, Request request) {}

    /** Mutable token count + last-refill timestamp. */
    private static final class Bucket {
        private double tokens;
        private long lastRefillMillis;

        private Bucket(double tokens, long lastRefillMillis) {
            this.tokens = tokens;
            this.lastRefillMillis = lastRefillMillis;
        }
    }

    private final LongSupplier clockMillis;
    /**
     * Plain HashMap with no locking. Concurrent tryAcquire/forget calls must be serialised by the
     * caller.
     */
    private final Map<BucketKey, Bucket> buckets = new HashMap<>();

    /**
     * @param clockMillis clock source in milliseconds; a controllable {@code LongSupplier} can be
     *                    injected in tests
     */
    public RequestRateLimiter(LongSupplier clockMillis) {
        this.clockMillis = clockMillis;
    }

    /**
     * Attempts to spend one token from the bucket for (playerId, request). Returns {@code true}
     * if the request is allowed and a token was consumed; {@code false} if the bucket is empty.
     *
     * <p>On first call for a (player, request) pair, the bucket is created full.
     * Subsequent calls refill at the configured rate, then spend one token.
     */
    public boolean tryAcquire(UUID playerId, Request request) {
        long now = clockMillis.getAsLong();
        // A new bucket starts full at the current time. For example, SHOP_ACTION allows 4
        // immediate calls, and the fifth fails until 1 s has passed.
        Bucket bucket = buckets.computeIfAbsent(
                new BucketKey(playerId, request),
                k -> new Bucket(request.burst(), now));

        // Refill proportional to elapsed time, capped at burst capacity.
        long elapsedMillis = Math.max(0L, now - bucket.lastRefillMillis);
        // Fractional refill. For example, PREVIEW_PLOT after 1,250 ms gains 1,250 / 500 = 2.5
        // tokens.
        double gained = (double) elapsedMillis / (double) request.refillMillis();
        // The cap stops long idle periods from banking more than one burst.
        bucket.tokens = Math.min(request.burst(), bucket.tokens + gained);
        // The timestamp advances even on a refused call. No time is lost, because fractional
        // tokens carry over in the double.
        bucket.lastRefillMillis = now;

        // Partial tokens below 1.0 are kept for the next call, not reset.
        if (bucket.tokens < 1.0) return false;
        bucket.tokens -= 1.0;
        return true;
    }

    /**
     * Removes all bucket state for {@code playerId} (e.g. on player logout). Prevents unbounded
     * map growth.
     */
    public void forget(UUID playerId) {
        // Scans every bucket of every player, so cost grows with total bucket count, not this
        // player's.
        buckets.keySet().removeIf(k -> k.playerId().equals(playerId));
    }

    /** Clears all bucket state. */
    public void clear() {
        buckets.clear();
    }
}
