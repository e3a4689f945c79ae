/*
 * Gives the Robolectric tests two helpers: one waits for work done on other threads, and one
 * captures the exit status of code that ends the process. waitFor alternates turns of the main
 * looper's clock with real sleeps. exitStatus temporarily swaps the JVM's SecurityManager and
 * always puts the previous one back.
 */
package com.pelnelix.ventures.usercenter;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support of the user-center tests: waiting for the app's background HTTP and taking the exit status
 * of an action that ends the process.
 */
final class Uc {

    private Uc() {
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, until done holds (the server answers on
     * another thread); fails after 5 s.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 100 rounds, each of 50 ms looper time plus a 50 ms real sleep, give the 5 s limit of
        // looper time, and at least as much wall time.
        for (int i = 0; i < 100; i++) {
            // Advancing the looper's clock runs the callbacks the HTTP replies posted, along with
            // any delayed messages due in that window.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            // The real sleep gives the server and client threads wall time to answer, because
            // advancing the looper's clock does not wait for them.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Runs action, which ends the process (System.exit): returns the exit status instead of exiting. */
    static int exitStatus(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other permission check pass, including the one
            // for installing or removing a manager, so that only exiting is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The exit status travels in the exception message and is parsed back below. A
                // SecurityException thrown by the action for any other reason would fail that
                // parse.
                throw new SecurityException(String.valueOf(status));
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            return Integer.parseInt(e.getMessage());
        } finally {
            // This runs on every path, so a failing action still leaves the JVM's original manager
            // in place.
            System.setSecurityManager(previous);
        }
        // Reached only when the action returned normally without asking to exit.
        throw new AssertionError("the process did not end");
    }
}
