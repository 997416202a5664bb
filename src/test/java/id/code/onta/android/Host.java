package id.code.onta.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * The host's part in tests: the backend stand-in running, and the main looper turned until a
 * network result has been delivered.
 */
public final class Host {
    private Host() {
    }

    public static void startBackend() {
        stubs.server.BackendServer.start();
    }

    /** Turns the main looper for a while, so network results that arrive meanwhile are delivered. */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper (where Volley delivers) until the condition holds, for at most 15 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the network");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
