package com.qo.android.updates;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qo.android.stubs.ServerStandIns;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Test side of the server stand-ins: starts them at the configured ports and makes the runtime
 * trust their certificate (the system's part), and waits for the program's threads.
 */
public final class StandIns {

    private StandIns() {
    }

    public static ServerStandIns start(String latestVersion) throws Exception {
        File trustStore = File.createTempFile("standins", ".jks");
        trustStore.deleteOnExit();
        ServerStandIns standIns = new ServerStandIns(latestVersion);
        standIns.start(trustStore);
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        return standIns;
    }

    /** Runs the main looper until the condition holds (the program's worker threads load, save or answer over the network). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
