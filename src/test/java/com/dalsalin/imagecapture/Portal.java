package com.dalsalin.imagecapture;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/**
 * Starts the portal stand-in once per test run, and waits for the replies that screens await. Tests
 * start it from @Before: by then Robolectric has installed the TLS provider the app's clients use,
 * and the server takes the same one.
 */
final class Portal {

    static void start() {
        try {
            PortalServer.start();
        } catch (Exception e) {
            throw new AssertionError("the portal stand-in did not start", e);
        }
    }

    /**
     * Runs what the main looper is given until condition holds, for ten seconds at most. The clock
     * moves on too, for what background loopers (Picasso's) have delayed.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for the portal's reply", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
