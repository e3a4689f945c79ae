package com.quavovik.tm_new_time;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;

import server.AppServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Base of the H5 job tests: one server replacement for the whole run (Util's addresses are read
 * once from BASE_URL), BASE_URL pointed at it, and the portal hosts named in code reached through
 * the JVM's HTTP proxy setting.
 */
public abstract class H5Test {

    private static AppServer server;

    protected static synchronized AppServer server() throws IOException {
        if (server == null) {
            server = AppServer.start(0);
        }
        return server;
    }

    @Before
    public void startServer() throws IOException {
        // no X5 core on this device: the system WebView, and no core download
        com.tencent.smtt.sdk.QbSdk.forceSysWebView();
        TMServerConfig.BASE_URL = server().url();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server().port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server().port()));
    }

    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds (background HTTP), at most 10 s. */
    protected static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    protected static final String FIND = "com.quavovik.tm_own_find.view.FindThreeFragmentActivity";

    protected static Class<? extends Activity> findClass() {
        try {
            return Class.forName(FIND).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens FindThreeFragmentActivity (the app's "find" host) on a fragment class, as the app does. */
    protected static Activity host(String fragment, String param) {
        android.content.Intent intent = new android.content.Intent().setClassName(RuntimeEnvironment.getApplication(), FIND)
                .putExtra("type", 1).putExtra("url", fragment).putExtra("model_name", "新时代");
        if (param != null) {
            intent.putExtra("param", param);
        }
        Activity activity = org.robolectric.Robolectric.buildActivity(findClass(), intent).setup().get();
        idle();
        return activity;
    }

    protected static void login(String json) {
        TMSharedPUtil.saveTMUser(RuntimeEnvironment.getApplication(), new Gson().fromJson(json, TMUser.class));
        idle();
    }

    /** The browser behind the first WebView of the screen (an X5 WebView's is the system one inside). */
    protected static H5Browser page(Activity activity) {
        return Shadow.extract(find(activity.getWindow().getDecorView(), android.webkit.WebView.class));
    }

    protected static <T> T find(View v, Class<T> type) {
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
}
