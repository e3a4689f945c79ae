/*
 * Covers the navigation gate and shell. On first start the protocol dialog shows; agreeing stores
 * an open count of 1, finishes the gate and starts the bottom shell with the configured tab names.
 * When the count is already stored and isTop is set, the gate skips the dialog and starts the top
 * shell. A cached config for the current version replaces the tabs. Selecting a tab whose class
 * can't be made shows a failure toast and the shell stays open. A tab bar event hides the tabs.
 */
package com.pelnelix.ventures.navigation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Reads each tab's text in order; String.valueOf turns a tab with no text into "null".
     */
    private static String[] tabs(BottomNavigationActivity shell) {
        TabLayout tabLayout = shell.findViewById(R.id.navigation_tabs);
        String[] names = new String[tabLayout.getTabCount()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(tabLayout.getTabAt(i).getText());
        return names;
    }

    // K3: first start shows the protocol; agree stores the flag and opens the bottom shell with the configured tabs
    @Test
    public void k3_gateLeadsToShellWithTabs() {
        UserProtocolActivity gate = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
        // Idling lets the dialog that the gate posts during startup actually show before it is
        // looked up.
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.pelnelix.ventures.usercenter.R.id.readed_tv_agree).performClick();
        shadowOf(getMainLooper()).idle();

        // After agreeing, the open count under "open_times" is exactly 1.
        assertEquals(1, gate.getSharedPreferences("open_times", Context.MODE_PRIVATE).getInt("open_times", 0));
        assertTrue(gate.isFinishing());
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(BottomNavigationActivity.class.getName(), next.getComponent().getClassName());

        BottomNavigationActivity shell = Robolectric.buildActivity(BottomNavigationActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("首页,视频,发现,爆料", String.join(",", tabs(shell)));
    }

    @Test
    public void agreedGateGoesStraightToTopShellWhenAsked() {
        // commit writes synchronously, so the count is in place before the gate is built and the
        // dialog is skipped.
        RuntimeEnvironment.getApplication().getSharedPreferences("open_times", Context.MODE_PRIVATE).edit().putInt("open_times", 1).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProtocolActivity.class).putExtra("isTop", true);
        UserProtocolActivity gate = Robolectric.buildActivity(UserProtocolActivity.class, intent).setup().get();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(TopNavigationActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cachedConfigFileTabsWinFailingPageAndTabBarHiding() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The cached config is stored under the app's versionName, so the key must match the
        // running version.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The config has two tabs: the first names an existing fragment class with a parameter
        // object, and the second names a class that doesn't exist.
        app.getSharedPreferences("CONFIG_CACHE", Context.MODE_PRIVATE).edit().putString(version,
                "{\"config\":{\"navigation\":[{\"name\":\"我的\",\"android_src\":\"com.pelnelix.ventures.base.TMFragment\",\"json_parameter\":{\"a\":1}},{\"name\":\"无\",\"android_src\":\"com.example.NoSuchPage\"}]},\"content\":{}}").commit();
        BottomNavigationActivity shell = Robolectric.buildActivity(BottomNavigationActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("我的,无", String.join(",", tabs(shell)));
        assertNotNull(shell.getSupportFragmentManager().findFragmentById(R.id.navigation_content));
        // The first tab's json_parameter reaches the fragment as a string argument.
        assertEquals("{\"a\":1}", shell.getSupportFragmentManager().findFragmentById(R.id.navigation_content).getArguments().getString("json_parameter"));

        // a page that can't be made: the app's own failure message, the shell stays
        ((TabLayout) shell.findViewById(R.id.navigation_tabs)).getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        assertEquals("跳转失败", ShadowToast.getTextOfLatestToast());

        com.pelnelix.ventures.share.event.TablayoutEvent hide = new com.pelnelix.ventures.share.event.TablayoutEvent();
        hide.setHide(true);
        org.greenrobot.eventbus.EventBus.getDefault().post(hide);
        // Visibility is checked right after the post without idling the looper, so the hide has to
        // take effect during the post itself.
        assertEquals(android.view.View.GONE, shell.findViewById(R.id.navigation_tabs).getVisibility());
    }
}
