/*
 * Static helpers the tests share with the start command. waitFor runs the main looper between
 * checks, so results that background threads post back are delivered. find and withText search a
 * view tree depth first, fetch reads a URL, and pick taps an entry in the share dialog's grid.
 * grantRequested grants the manifest's permissions, and resetServerManager clears ServerManager's
 * static instance by reflection.
 */
package server;

import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelnelix.ventures.server.ServerManager;
import com.pelnelix.ventures.tools.TMLoginManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support of the base kit's jobs, shared by the tests: waiting for the app's
 * background HTTP, finding views, picking a share dialog's entry, dropping the ServerManager singleton.
 */
public final class KitTests {

    /**
     * Static helpers only; never instantiated.
     */
    private KitTests() {
    }

    /** Idles the main looper until done answers true (at most 10 s). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 200 rounds with a 50 ms sleep each make up the ten seconds.
        for (int i = 0; i < 200; i++) {
            // Idling first runs whatever is queued on the main looper, including results that
            // background threads posted, before the condition is checked.
            shadowOf(getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            // The sleep gives background threads, such as HTTP calls, time to progress between
            // rounds.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The user allows every permission the app asks for (Robolectric shows no permission dialog), as the start command does. */
    public static void grantRequested() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants exactly the requestedPermissions listed in the app's own package info.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** The first view of type under v (v itself first, then its children in order, depth first), or null. */
    public static <T> T find(View v, Class<T> type) {
        // Pre-order: v is checked before its children.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page at url as text, as a WebView gets it (an error status throws). */
    public static String fetch(String url) throws Exception {
        // The Scanner decodes the stream as UTF-8, and try-with-resources closes it together with
        // the stream.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** The first view under root whose text is text, or null. */
    public static View withText(View root, String text) {
        // contentEquals compares the characters of the CharSequence, so styled text matches too;
        // views that are not visible are searched as well.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the grid entry labelled label of the share dialog showing. */
    public static void pick(String label) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(com.pelnelix.ventures.share.R.id.share_content_gridview);
        // The shadow grid creates the item views from its adapter, so getChildAt below can find
        // them.
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each entry is expected to have a text view with the share module's R.id.text.
            if (label.equals(((TextView) grid.getChildAt(i).findViewById(com.pelnelix.ventures.share.R.id.text)).getText().toString())) {
                // Position and id are both i.
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /**
     * Lets the next test's app make its own ServerManager (the singleton lives as long as its
     * Application): drops the one there is, with its login listener.
     */
    public static void resetServerManager() throws Exception {
        // Reads the private static field "serverManager" by reflection.
        java.lang.reflect.Field instance = ServerManager.class.getDeclaredField("serverManager");
        instance.setAccessible(true);
        // With no instance there is nothing to drop, and the method does nothing.
        if (instance.get(null) != null) {
            java.lang.reflect.Field listener = ServerManager.class.getDeclaredField("loginListener");
            listener.setAccessible(true);
            // The old instance's listener is unregistered first, so it stops receiving login
            // changes once the singleton is cleared.
            TMLoginManager.unregisterLoginChangeListener((TMLoginManager.OnLoginListener) listener.get(instance.get(null)));
            instance.set(null, null);
        }
    }
}
