package com.drataro.opensdk.stubs;

import org.robolectric.shadows.ShadowLooper;

/**
 * The host app's main loop under Robolectric: runs what the SDK posts to the main thread (page
 * answers, network replies) until a condition holds.
 */
public class MainLoop {

    public interface Condition {
        boolean holds();
    }

    public static void runUntil(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main loop");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
