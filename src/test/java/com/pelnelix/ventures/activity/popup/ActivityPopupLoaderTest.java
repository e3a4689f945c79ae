/*
 * Checks the activity popup flow under Robolectric, with a local server started and stopped in
 * each test that needs one. The bottom shell fetches a popup and shows it as a fragment that opens
 * a web screen. The fragment applies its image only through the main thread. The loader's stored
 * show counters decide whether a daily popup shows again. Popups are found by the fragment's class
 * simple name used as the tag, and their counters sit in the tm_activity_popup store of TMSharedP,
 * keyed by popup id.
 */
package com.pelnelix.ventures.activity.popup;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.pelnelix.ventures.activity.popup.ui.ActivityPopupWebActivity;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.tools.TMSharedP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import server.AppServer;
import server.LocalServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static server.KitTests.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ActivityPopupLoaderTest {

    /**
     * Idles the looper so a pending show transaction commits, and returns null when no popup was
     * added.
     */
    private ActivityPopupFragment popup(FragmentActivity host) {
        shadowOf(getMainLooper()).idle();
        return (ActivityPopupFragment) host.getSupportFragmentManager().findFragmentByTag(ActivityPopupFragment.class.getSimpleName());
    }

    // K10: the shell's start fetches its unit's popups and shows one, once; a tap opens its page in the web screen
    @Test
    public void k10_popupOpensItsPage() throws Exception {
        // The server is started before the shell is built, and the finally block stops it even
        // when an assertion fails.
        AppServer server = LocalServer.start();
        try {
            BottomNavigationActivity shell = Robolectric.buildActivity(BottomNavigationActivity.class).setup().get();
            waitFor(() -> popup(shell) != null);
            popup(shell).getView().findViewById(R.id.ivTmActivityPopup).performClick();
            Intent intent = shadowOf(shell).getNextStartedActivity();
            assertEquals(ActivityPopupWebActivity.class.getName(), intent.getComponent().getClassName());

            ActivityPopupWebActivity web = Robolectric.buildActivity(ActivityPopupWebActivity.class, intent).setup().get();
            assertEquals("春季活动", ((android.widget.TextView) web.findViewById(R.id.title_tv)).getText().toString());
            TMWebFragment page = (TMWebFragment) web.getSupportFragmentManager().findFragmentById(R.id.fragment_web);
            ShadowWebView webView = shadowOf((android.webkit.WebView) page.getCordovaWebView().getView());
            // The web fragment loads the popup's page under TMServerConfig.BASE_URL.
            assertEquals(TMServerConfig.BASE_URL + "/application/tenma01hdzj_bupbf/view/h5/index.html", webView.getLastLoadedUrl());

            // show_number 1: not again on the next start
            BottomNavigationActivity again = Robolectric.buildActivity(BottomNavigationActivity.class).setup().get();
            // Waiting for popup 1's counter to reach 2 shows that the second start has made its
            // check, and the null popup shows it was not displayed again.
            waitFor(() -> TMSharedP.getInt(again, "tm_activity_popup", "1_tm_activity_popup_show_number") == 2);
            assertNull(popup(again));
        } finally {
            server.stop();
        }
    }

    // The popup's image is applied on the main thread: nothing changes until it runs, then image and close button show
    @Test
    public void popupImageAppliedOnMainThread() throws Exception {
        AppServer server = LocalServer.start();
        try {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // Built with only an image URL served by the local server.
            ActivityPopupFragment popup = new ActivityPopupFragment.Builder()
                    .setImageUrl(server.url() + "/bursta01/files/disclose_photo.png").build();
            popup.show(host.getSupportFragmentManager(), ActivityPopupFragment.class.getSimpleName());
            host.getSupportFragmentManager().executePendingTransactions();
            View close = popup.getView().findViewById(R.id.ivTmActivityPopupClose);
            // Sleeps 20 times 50 ms, about one second, without running the main looper, so an
            // update posted there cannot have run and the close button must stay GONE.
            for (int i = 0; i < 20; i++) {
                assertEquals(View.GONE, close.getVisibility());
                Thread.sleep(50);
            }
            waitFor(() -> close.getVisibility() == View.VISIBLE);
            assertNotNull(((ImageView) popup.getView().findViewById(R.id.ivTmActivityPopup)).getDrawable());
        } finally {
            server.stop();
        }
    }

    // A once-a-day popup shown yesterday shows again today
    @Test
    public void dailyPopupShowsAgainTheNextDay() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Seeds one popup with id 5, show_type 2 and show_number 1.
        ActivityPopupLoader.getInstance().savePopupList(host, "{\"code\":200,\"data\":{\"list\":[{\"id\":5,\"position\":1,"
                + "\"show_type\":2,\"show_number\":1,\"end_time\":4102444800,\"title\":\"每日签到\"}]}}");
        TMSharedP.putInt(host, "tm_activity_popup", "5_tm_activity_popup_show_type", 2);
        TMSharedP.putInt(host, "tm_activity_popup", "5_tm_activity_popup_show_number", 1);
        // Marks popup 5 as shown once, one day ago: current millis divided by 1000 gives seconds,
        // minus 86400 seconds. The cast is there because the counter is stored as an int.
        TMSharedP.putInt(host, "tm_activity_popup", "5_tm_activity_popup_last_show_time", (int) (System.currentTimeMillis() / 1000) - 86400);
        ActivityPopupLoader.getInstance().show(host);
        assertNotNull(popup(host));
    }
}
