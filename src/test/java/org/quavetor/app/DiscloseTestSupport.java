/*
 * Tests call startServer in their setup and stop the server it returns afterwards, then call
 * signIn only when the case needs a member. waitFor is the one way they let asynchronous work
 * finish. host, list, withText and texts open a fragment screen and read what is visible on it.
 */
package org.quavetor.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;

import org.quavetor.app.context.DiscloseApplication;
import org.quavetor.lib.ui.SingleFmActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.AppServer;
import server.LocalServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support of the disclose part: the server replacement on one port for every test of the run
 * (the app's API client keeps the address it was made with), sign-in as the login screens store
 * it, waiting for background requests, and the texts a screen shows.
 */
public final class DiscloseTestSupport {

    /**
     * 0 until the first startServer picks a free port; being static, it makes every later start in
     * the same JVM reuse that port.
     */
    private static int port;

    private DiscloseTestSupport() {
    }

    /** The server, and the part's own start-up as its home runs it (for screens opened directly). */
    public static synchronized AppServer startServer() throws Exception {
        if (port == 0) {
            // Binding port 0 lets the system choose a free port; the socket closes at once so the
            // local server can bind the number.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        AppServer server = LocalServer.start(port);
        // a fresh start of the app: the screens of earlier tests no longer hear its events
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Both start-up steps run on every call, after the bus reset, against the current test's
        // Robolectric application.
        TmDevkit.init(RuntimeEnvironment.getApplication());
        DiscloseApplication.INSTANCE.init(RuntimeEnvironment.getApplication());
        return server;
    }

    /** Signs a member in the way the login screens do: the user (with its token) is stored. */
    public static void signIn(int memberId, String nickname) {
        Context app = RuntimeEnvironment.getApplication();
        // The user is parsed from JSON into the bean, as the app receives it; the token is "t"
        // followed by the id, so member 7 gets "t7".
        TMUser user = new Gson().fromJson("{\"member_id\":" + memberId + ",\"member_nickname\":\"" + nickname
                + "\",\"head_pic\":\"http://127.0.0.1/head.png\",\"token\":\"t" + memberId + "\"}", TMUser.class);
        TMSharedPUtil.saveTMUser(app, user);
    }

    /** Idles the main looper until the condition holds (background requests answer meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is in real time, not looper time: about 30 s of wall clock before the wait
        // fails.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each round moves the main looper's clock on by 100 ms, running what becomes due, and
            // only then checks, so even a condition already true costs one round.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // A short real sleep gives background threads, such as requests to the local
                // server, time to progress between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The generic host with the extras SingleFmActivity.start gives it, and the fragment it shows. */
    public static Fragment host(Class<?> fragment, android.os.Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFmActivity.class)
                .putExtra("name", fragment.getName()).putExtra("obj", args);
        // setup() takes the host through create, start and resume, so the fragment is added and
        // has its view when it is looked up.
        SingleFmActivity host = Robolectric.buildActivity(SingleFmActivity.class, intent).setup().get();
        return host.getSupportFragmentManager().findFragmentById(com.example.componentslib.R.id.fl_content);
    }

    public static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.rv_content);
    }

    /** The first visible view under root showing the text. */
    public static View withText(View root, String text) {
        // A hidden or gone view ends the search of its whole subtree, so text inside an invisible
        // parent is never found. The search goes depth first in child order and needs an exact
        // match.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under a view, in view order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out; a parent's text is added before its children's, in pre-order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
