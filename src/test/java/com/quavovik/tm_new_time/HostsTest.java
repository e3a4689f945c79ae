/*
 * Checks the config-driven entry points against the local server. A cached navigation config
 * builds the bottom shell with one tab, whose web page or list is then driven. The find host is
 * also resolved by its action, and the two entrance activities are started directly with their
 * JSON extras. Each test starts from H5Test's setup, so pages load from the shared server and
 * H5Browser runs script in them.
 */
package com.quavovik.tm_new_time;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.quavovik.tm_new_time.entrance.FCCordovaActivity;
import com.quavovik.tm_new_time.entrance.FCNewJsActivity;
import com.quavovik.tm_own_find.view.FindThreeFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.KitTests.find;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Browser.class)
public class HostsTest extends H5Test {

    /** The bottom shell with the tabs of a cached config file. */
    private static BottomNavigationActivity shell(String tabs) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The cache key is the app's versionName, so the entry below is stored under the current
        // version's key.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // Wraps the tabs as config.navigation beside an empty content object; commit writes
        // synchronously, so the entry is stored before the shell is built.
        app.getSharedPreferences("CONFIG_CACHE", Context.MODE_PRIVATE).edit()
                .putString(version, "{\"config\":{\"navigation\":" + tabs + "},\"content\":{}}").commit();
        BottomNavigationActivity shell = Robolectric.buildActivity(BottomNavigationActivity.class).setup().get();
        idle();
        return shell;
    }

    // H3: the Cordova page (MainFragmentHRZW2, a config tab) on the X5 engine: its tmAndroidInf
    // object gives the user, opens a native page in the find host and ends the page
    @Test
    public void H3_cordovaPage() throws Exception {
        // Login comes before the shell, so the page's user object already holds member 11 when it
        // loads.
        login("{\"member_id\":11,\"member_name\":\"qian\",\"token\":\"tk11\"}");
        BottomNavigationActivity activity = shell("[{\"name\":\"人社\",\"android_src\":\"com.quavovik.tm_new_time.MainFragmentHRZW2\"}]");
        H5Browser page = page(activity);
        // The Cordova tab loads a portal host named in code, which the proxy setting routes to the
        // local server.
        assertEquals("http://portal.customer-b.example/", page.pageUrl());
        String shown = page.js("document.body.innerText");
        assertTrue(shown, shown.contains("page=人力资源服务"));
        assertTrue(shown, shown.contains("tmUser={\"member_id\":11"));
        // The page's call reaches the app through the bridge object and starts a native page.
        page.js("goFragment('com.quavovik.tm_new_time.MainFragmentHuoDong', '活动')");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The native page opens in FindThreeFragmentActivity, with the fragment class passed as
        // the url extra.
        assertEquals(FindThreeFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.quavovik.tm_new_time.MainFragmentHuoDong", next.getStringExtra("url"));
        page.js("done()");
        // done() finishes the shell that hosts the tab.
        assertTrue(activity.isFinishing());
    }

    // H6: the find host answers its action; the "discover new" tabs (a config tab) list the
    // server's types and groups, a tab switches the groups and a module opens through the find host
    @Test
    public void H6_findHostAndDiscoverTabs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent action = new Intent(app.getPackageName() + ".find.normal");
        // The package-prefixed find.normal action must resolve to the find host, because the
        // module click further down opens by that action.
        assertEquals(FindThreeFragmentActivity.class.getName(), app.getPackageManager().resolveActivity(action, 0).activityInfo.name);

        final Activity activity = shell("[{\"name\":\"发现\",\"android_src\":\"com.quavovik.tm_own_find.view.discover_new.DiscoverNewFragment\"}]");
        final RecyclerView tabs = activity.findViewById(com.quavovik.tm_own_find.R.id.discover_tab_rv);
        RecyclerView content = activity.findViewById(com.quavovik.tm_own_find.R.id.discover_content_rv);
        // Types and groups arrive over background HTTP, so the test waits until the tab list has
        // an adapter and both tabs as children.
        await(() -> tabs.getAdapter() != null && tabs.getChildCount() == 2);
        assertEquals("政务", ((TextView) tabs.getChildAt(0).findViewById(com.quavovik.tm_own_find.R.id.title)).getText().toString());
        // texts lays the content list out before reading it, so its rows exist when they are read.
        assertEquals("办事", texts(content).get(0));
        assertEquals("社保查询", texts(content).get(1));

        // Clicking the second tab swaps the content rows to that tab's groups once the main thread
        // idles.
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals("[出行, 活动报名]", texts(content).toString());
        // Child 1 is the second content row, a module; its click starts the find host by action
        // with type 1 and the fragment class as url.
        content.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".find.normal", open.getAction());
        assertEquals("com.quavovik.tm_new_time.MainFragmentHuoDong", open.getStringExtra("url"));
        assertEquals(1, open.getIntExtra("type", 0));
    }

    // H5: the entrance activities: FCNewJsActivity's page with the header hidden as asked
    // (tmHideNavgation 1), FCCordovaActivity hosting a native page of its arguments
    @Test
    public void H5_entranceActivities() {
        Intent js = new Intent(RuntimeEnvironment.getApplication(), FCNewJsActivity.class)
                .putExtra("json_parameter", "{\"urlStr\":\"/h5/newjs.html?isNewJS=1\",\"tmHideNavgation\":1}");
        Activity newJs = Robolectric.buildActivity(FCNewJsActivity.class, js).setup().get();
        idle();
        assertEquals(View.GONE, newJs.findViewById(R.id.header_ic).getVisibility());
        assertTrue(page(newJs).js("document.body.innerText").contains("page=便民服务"));

        Intent cordova = new Intent(RuntimeEnvironment.getApplication(), FCCordovaActivity.class)
                .putExtra("multi_window_arguments", "{\"url\":\"com.quavovik.tm_new_time.MainFragmentHuoDong\",\"model_name\":\"活动\",\"type\":1}")
                .putExtra("json_parameter", "{}");
        Activity fc = Robolectric.buildActivity(FCCordovaActivity.class, cordova).setup().get();
        idle();
        // The title bar shows the model_name from the arguments.
        assertEquals("活动", ((TextView) fc.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(page(fc).js("document.body.innerText").contains("page=活动"));
        fc.findViewById(R.id.back_rl).performClick();
        assertTrue(fc.isFinishing());
    }

    private static java.util.List<String> texts(RecyclerView list) {
        // A 0 spec is UNSPECIFIED with size 0; measuring and then laying out at 1080 x 1920 makes
        // the RecyclerView bind and attach its rows, and the loop below reads only attached
        // children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only the first TextView of each row, found by KitTests.find.
            TextView t = find(list.getChildAt(i), TextView.class);
            out.add(t.getText().toString());
        }
        return out;
    }
}
