/*
 * A command run as a JUnit test. It starts AppServer on the port of the app's base-config domain,
 * routes outside hosts to it, turns animations off and grants permissions. It then opens a screen
 * chosen by system properties and prints the visible texts. open builds each activity from its
 * intent, runs the services it started, and follows screens that finish while starting another, up
 * to five hops. An optional tap finds the text among the activity and its showing dialogs, climbs
 * to a clickable ancestor and taps it, then prints either the next screen or the same one again;
 * the server is stopped in finally.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;
import server.KitTests;
import server.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"): creates the app in Robolectric with the server replacement
 * on the base config's port, opens a screen and prints its visible texts in view order.
 *   -Dstart.activity=<class>      an activity instead of the launcher
 *   -Dstart.fragment=<class>      a fragment, through TMNewsNavigateActivity's fragment_path
 *   -Dstart.extras=k=v;k=i:1;k=b:true   string, int and boolean extras
 *   -Dstart.click=<text>          then taps the view showing this text (or its clickable holder) and prints what follows
 * Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server takes the port written in the stored domain, so the app's config needs no
        // rewriting.
        String domain = TMSharedPUtil.getTMBaseConfig(RuntimeEnvironment.getApplication()).getDomain();
        AppServer server = AppServer.start(URI.create(domain).getPort());
        // outside hosts named in code (weather, statistics, OSS, ...) reach the server as a proxy, AMap's through its HTTPS front
        LocalServer.proxy(server);
        // animations end at once: a screen that animates without end (the live room's hearts) still idles
        android.animation.ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        try {
            KitTests.grantRequested();
            // Lets the app's start-up work settle before the first screen opens.
            idle();
            Activity activity = open(intent());
            String click = System.getProperty("start.click");
            if (click != null && !click.isEmpty()) {
                // The activity's own window is searched first, then the showing dialogs in the
                // order ShadowDialog lists them.
                View v = find(roots(activity), click);
                if (v == null) {
                    System.out.println("(nothing shows \"" + click + "\")");
                    return;
                }
                // as a finger does, the tap goes to the nearest clickable view holding the text (a tab's label: the tab)
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                System.out.println("== tap \"" + click + "\"");
                v.performClick();
                idle();
                // If the tap started an activity, that activity is opened and printed; otherwise
                // the same activity is printed again after the tap.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    open(next);
                } else {
                    print(activity);
                }
            }
        } finally {
            server.stop();
        }
    }

    private static Intent intent() throws ClassNotFoundException {
        // A fragment takes precedence over an activity; with neither set, the launcher intent is
        // used.
        String fragment = System.getProperty("start.fragment", "");
        String activity = System.getProperty("start.activity", "");
        Intent intent;
        if (!fragment.isEmpty()) {
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName("com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity"));
            // TMNewsNavigateActivity is loaded by name and is told the fragment class through
            // fragment_path.
            intent.putExtra("fragment_path", fragment);
        } else if (!activity.isEmpty()) {
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(activity));
        } else {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        // Pairs are split on ';': "id=i:7;n=x" adds int id 7 and string n "x". An empty property
        // gives one empty pair, which is skipped.
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            // Skips a pair with no '=' or nothing before it; only the first '=' splits, so a value
            // may contain more.
            if (eq <= 0) continue;
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // A malformed number throws NumberFormatException and ends the run; an "l:" prefix
            // gives a long extra.
            if (value.startsWith("i:")) intent.putExtra(key, Integer.parseInt(value.substring(2)));
            else if (value.startsWith("b:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
            else if (value.startsWith("l:")) intent.putExtra(key, Long.parseLong(value.substring(2)));
            else intent.putExtra(key, value);
        }
        return intent;
    }

    /** Opens the screen, follows a screen that hands on and closes, prints the last one. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Activity activity = null;
        // At most five screens are followed, so screens that hand on to each other in a loop still
        // stop.
        for (int hops = 0; intent != null && hops < 5; hops++) {
            // The class comes from resolving the intent against the app's package manager, so
            // launcher and action intents work as well as explicit ones.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // a service of the app that the screen starts runs, as Android runs it (the launcher's GetConfigService)
            for (Intent s; (s = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
                // Starts that don't resolve in the app's package manager are skipped.
                if (activity.getPackageManager().resolveService(s, 0) == null) continue;
                // Runs create, then startCommand with flags 0 and start id 1.
                Robolectric.buildService((Class<? extends Service>) Class.forName(s.getComponent().getClassName()), s).create().startCommand(0, 1);
            }
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only a finishing screen hands on; a screen that stays ends the loop even if it
            // started another.
            intent = activity.isFinishing() ? next : null;
        }
        print(activity);
        return activity;
    }

    private static void idle() throws InterruptedException {
        // Runs main-looper tasks due within the next four seconds of simulated time.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        // Ten rounds of a 100 ms sleep followed by an idle let background results post back and be
        // handled.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        // Dialogs that were shown but are now closed are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        for (View root : roots(activity)) collect(root, texts);
        for (String t : texts) System.out.println(t);
        // This is the latest toast of the whole run, which may come from before this screen.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree from the output.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static View find(List<View> roots, String text) {
        for (View root : roots) {
            View v = find(root, text);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String text) {
        // Unlike KitTests.withText, views that are not visible are never matched, nor is anything
        // under them.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
