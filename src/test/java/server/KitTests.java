package server;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support of the base kit's jobs (part K, issue 3): waiting for the app's background HTTP.
 */
public final class KitTests {

    private KitTests() {
    }

    /** Idles the main looper until done answers true (at most 10 s). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
