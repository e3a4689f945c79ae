/*
 * Checks the devkit against a local server. The test reads the base config first, then waits for
 * the live config fetch. It then uses the floating goods card to open the H5 page, hides the card
 * so a tap starts nothing, and checks that toLogin launches the login action. Each test gets a
 * fresh server from the before and after hooks.
 */
package com.pelnelix.ventures.devkit;

import android.app.Activity;
import android.content.Intent;

import com.pelnelix.ventures.devkit.utils.Utils;
import com.pelnelix.ventures.devkit.view.goods.FloatingGoods;
import com.pelnelix.ventures.devkit.web.H5Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.KitTests.waitFor;

@RunWith(RobolectricTestRunner.class)
public class TmDevkitTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // K12: TmDevkit reads the base config and the server's live config; the goods card opens the devkit
    // H5 page; toLogin sends a guest to the login screen
    @Test
    public void k12_devkit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TmDevkit devkit = TmDevkit.init(activity);
        assertEquals(1, devkit.getLiveType());
        assertEquals("tm-android", devkit.getTrackId());
        // The socket host is on the loopback address, so the devkit is pointed at the local test
        // server.
        assertTrue(devkit.getWsHost().startsWith("ws://127.0.0.1:"));
        // The live config arrives asynchronously; the user agent and bucket below come from it, so
        // they are checked only after this wait.
        waitFor(devkit::isGetConfigSucceed);
        assertEquals("TMKit/1.0", devkit.getUserAgent());
        assertEquals("tm-bucket", devkit.getOssBucketName());

        FloatingGoods goods = new FloatingGoods(activity);
        goods.setGoods("茶叶", "39.9", server.url() + "/p.png", server.url() + "/shop/goods/1.html");
        goods.findViewById(R.id.buy_now).performClick();
        Intent h5 = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), h5.getComponent().getClassName());
        H5Activity page = Robolectric.buildActivity(H5Activity.class, h5).setup().get();
        // The page's WebView is taken as the first child of the content view.
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.url() + "/shop/goods/1.html", shadowOf(web).getLastLoadedUrl());
        // The intent from the first tap was already taken by getNextStartedActivity, so the null
        // that follows shows that the hidden card's tap started nothing.
        goods.hide();
        goods.findViewById(R.id.buy_now).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // toLogin returns null but still starts an intent whose action is the package name plus
        // ".usercenter.login".
        assertNull(Utils.toLogin(activity));
        assertEquals(activity.getPackageName() + ".usercenter.login", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
