/*
 * Polls a condition between passes over the main looper's queued messages, giving background
 * threads time to post, and fails the test if the condition is still false at the deadline.
 */
package com.fenravio.ebikeapp3;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Waits for work of the app's and the stand-ins' own threads that answers through the main looper. */
public final class Idle {

    private Idle() {
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue(done.getAsBoolean());
    }
}
