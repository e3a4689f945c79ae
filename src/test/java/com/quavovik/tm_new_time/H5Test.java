/*
 * Shares one AppServer across every test in the JVM and, before each test, points the app's web
 * layer at it. X5 is forced onto the system WebView, the WebViewPool singleton is cleared and
 * refilled for this test's application, and LocalServer points the app at the server. The https
 * proxy properties send the JVM's own https calls there too, until the @After step clears them.
 * Subclasses open screens with host, save a user with login, run pending main-thread work with
 * idle or await, and reach a page's H5Browser shadow with page.
 */
package com.quavovik.tm_new_time;

import android.app.Activity;

import com.google.gson.Gson;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.quavovik.tm_new_time.util.WebViewPool;
import com.quavovik.tm_own_find.view.FindThreeFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import server.AppServer;
import server.LocalServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;
import static server.KitTests.find;

/**
 * Base of the H5 job tests: one server replacement for the whole run (Util's addresses are read
 * once from BASE_URL), the app's settings and the JVM's HTTP proxy (the portal hosts named in code)
 * pointed at it by LocalServer.
 */
public abstract class H5Test {

    /**
     * Static, so it outlives every test instance and test class in the JVM; only server() starts
     * it.
     */
    private static AppServer server;

    /**
     * The first call starts the server on port 0, which lets the system pick a free port; every
     * later call returns that same instance, so the port read below stays the same for the whole
     * run.
     */
    protected static synchronized AppServer server() throws IOException {
        if (server == null) {
            server = AppServer.start(0);
        }
        return server;
    }

    @Before
    public void startServer() throws Exception {
        // no X5 core on this device: the system WebView, and no core download
        com.tencent.smtt.sdk.QbSdk.forceSysWebView();
        // the WebView pool outlives a test (a process-wide singleton): fill it anew for this test's app
        ReflectionHelpers.setStaticField(WebViewPool.class, "instance", null);
        // Runs after the reset above, so the pool is built for this test's application rather than
        // an earlier one.
        WebViewPool.init(RuntimeEnvironment.getApplication());
        LocalServer.point(server());
        // the X5 SDK's own https calls (its core download) meet the server too, which refuses them
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Uses the same server instance as LocalServer, so the proxy and the app's settings reach
        // one port.
        System.setProperty("https.proxyPort", String.valueOf(server().port()));
    }

    @After
    public void clearProxy() {
        // System properties are process-wide, so they are cleared after each test instead of
        // leaking into other classes run in the same JVM.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    protected static void idle() {
        // Runs the tasks already due on the paused main looper; delayed ones need idleFor, as
        // TenantAppsTest uses.
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds (background HTTP), at most 10 s. */
    protected static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s cap. The condition is checked before each sleep, so
        // one already true returns at once. One still false at the cap returns silently and leaves
        // the caller's assertions to fail.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Opens FindThreeFragmentActivity (the app's "find" host) on a fragment class, as the app does. */
    protected static Activity host(String fragment, String param) {
        // Type 1 makes the url extra a fragment class name.
        return host(1, fragment, param);
    }

    /** The find host on a fragment class (type 1) or a web address (type 2). */
    protected static Activity host(int type, String url, String param) {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), FindThreeFragmentActivity.class)
                .putExtra("type", type).putExtra("url", url).putExtra("model_name", "新时代").putExtra("param", param);
        // setup() takes the activity through create, start and resume; the idle after it lets
        // posted work such as the page load run.
        Activity activity = org.robolectric.Robolectric.buildActivity(FindThreeFragmentActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    protected static void login(String json) {
        // Gson maps the JSON fields onto TMUser before it is saved.
        TMSharedPUtil.saveTMUser(RuntimeEnvironment.getApplication(), new Gson().fromJson(json, TMUser.class));
        idle();
    }

    /** The browser behind the first WebView of the screen (an X5 WebView's is the system one inside). */
    protected static H5Browser page(Activity activity) {
        // Takes the first WebView under the decor view; its shadow is an H5Browser only because
        // the test classes register it in @Config(shadows).
        return Shadow.extract(find(activity.getWindow().getDecorView(), android.webkit.WebView.class));
    }
}
