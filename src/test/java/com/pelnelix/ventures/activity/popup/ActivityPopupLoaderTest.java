package com.pelnelix.ventures.activity.popup;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.pelnelix.ventures.activity.popup.ui.ActivityPopupWebActivity;
import com.pelnelix.ventures.base.TMWebFragment;
import com.pelnelix.ventures.config.TMServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityPopupLoaderTest {

    private static final String LIST = "{\"code\":200,\"data\":{\"list\":["
            + "{\"id\":5,\"position\":1,\"type\":3,\"target\":\"/h5/spring.html\",\"title\":\"春季活动\",\"image_url\":\"http://127.0.0.1/p.png\",\"show_type\":1,\"show_number\":1,\"show_time\":0,\"end_time\":4102444800}]}}";

    private ActivityPopupFragment popup(FragmentActivity host) {
        shadowOf(getMainLooper()).idle();
        return (ActivityPopupFragment) host.getSupportFragmentManager().findFragmentByTag(ActivityPopupFragment.class.getSimpleName());
    }

    // K10: the stored popup list shows its popup once; a tap opens its page (relative: on BASE_URL) in the web screen
    @Test
    public void k10_popupOpensItsPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityPopupLoader.getInstance().savePopupList(host, LIST);
        ActivityPopupLoader.getInstance().show(host);
        ActivityPopupFragment popup = popup(host);
        assertNotNull(popup);
        popup.getView().findViewById(R.id.ivTmActivityPopup).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityPopupWebActivity.class.getName(), intent.getComponent().getClassName());

        ActivityPopupWebActivity web = Robolectric.buildActivity(ActivityPopupWebActivity.class, intent).setup().get();
        assertEquals("春季活动", ((android.widget.TextView) web.findViewById(R.id.title_tv)).getText().toString());
        TMWebFragment page = (TMWebFragment) web.getSupportFragmentManager().findFragmentById(R.id.fragment_web);
        ShadowWebView webView = shadowOf((android.webkit.WebView) page.getCordovaWebView().getView());
        assertEquals(TMServerConfig.BASE_URL + "/h5/spring.html", webView.getLastLoadedUrl());

        // show_number 1: not again
        FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityPopupLoader.getInstance().show(again);
        assertNull(popup(again));
    }
}
