/*
 * Drives RequestRateLimiter with a clock the test moves by hand, passed in as now::get, so every
 * refill is exact. One test walks one player's buckets through a burst, a refusal, a kept half
 * token, a refill capped at the burst, and forget.
 */
package com.bralevo.masuplots.common.net;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevo.masuplots.common.net.RequestRateLimiter.Request;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class RequestRateLimiterTest {
    @Test
    void burstThenRefillPerPlayerAndRequest() {
        AtomicLong now = new AtomicLong(1_000L);
        RequestRateLimiter limiter = new RequestRateLimiter(now::get);
        UUID bob = UUID.randomUUID();
        UUID carol = UUID.randomUUID();
        // SHOP_ACTION allows a burst of four while the clock stands still; the fifth call is
        // refused.
        for (int i = 0; i < 4; i++) assertTrue(limiter.tryAcquire(bob, Request.SHOP_ACTION));
        assertFalse(limiter.tryAcquire(bob, Request.SHOP_ACTION));
        // Other players and other request kinds have their own buckets.
        assertTrue(limiter.tryAcquire(carol, Request.SHOP_ACTION));
        // REFRESH_WARES gives one request at once, then refuses.
        assertTrue(limiter.tryAcquire(bob, Request.REFRESH_WARES));
        assertFalse(limiter.tryAcquire(bob, Request.REFRESH_WARES));
        // Half a refill period is half a token, kept for later; a long idle refills only one burst.
        now.addAndGet(500L);
        assertFalse(limiter.tryAcquire(bob, Request.SHOP_ACTION));
        now.addAndGet(500L);
        assertTrue(limiter.tryAcquire(bob, Request.SHOP_ACTION));
        // An hour idle would be 3 600 SHOP_ACTION tokens at one per second, yet only four come
        // back.
        now.addAndGet(3_600_000L);
        for (int i = 0; i < 4; i++) assertTrue(limiter.tryAcquire(bob, Request.SHOP_ACTION));
        assertFalse(limiter.tryAcquire(bob, Request.SHOP_ACTION));
        limiter.forget(bob);
        assertTrue(limiter.tryAcquire(bob, Request.REFRESH_WARES));
    }
}
