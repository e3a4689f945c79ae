package com.quavovik.tm_new_time;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelnelix.ventures.config.TMServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.KitTests.find;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Browser.class)
public class TenantAppsTest extends H5Test {

    // H1: the tenant app page loads from the server in the pooled X5 WebView, asks the app for its
    // header, login state and level, and the user's login reaches the page
    @Test
    public void H1_tenantAppPageTalksToTheApp() {
        Activity activity = host("com.quavovik.tm_new_time.MainFragment", null);
        H5Browser page = page(activity);
        assertEquals(TMServerConfig.BASE_URL + "/application/tenma02xsdwmjs_woryx/view/h5/index.html#/?height=33,34&isBack=1", page.pageUrl());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                find(activity.getWindow().getDecorView(), android.webkit.WebView.class).getSettings().getMixedContentMode());
        String shown = page.js("document.body.innerText");
        assertTrue(shown, shown.contains("page=新时代文明实践"));
        assertTrue(shown, shown.contains("checkTMLogin=false"));
        assertTrue(shown, shown.contains("\"title\":\"新时代\""));
        assertTrue(shown, shown.contains("getHomePageLevel={\"level\":2}"));

        page.js("login()");
        assertEquals(activity.getPackageName() + ".usercenter.login", shadowOf(activity).getNextStartedActivity().getAction());
        login("{\"member_id\":7,\"member_name\":\"lihua\",\"token\":\"tk7\"}");
        assertTrue(page.js("document.body.innerText"), page.js("document.body.innerText").contains("goToLogin={\"member_id\":7"));

        for (String other : new String[]{"MainFragmentBurst", "MainFragmentHuoDong"}) {
            String text = page(host("com.quavovik.tm_new_time." + other, null)).js("document.body.innerText");
            assertTrue(text, text.contains("checkTMLogin=true"));
        }
    }

    // H2: the portal pages named in code (reached through the proxy setting): the HRZW page in its
    // layout WebView, and nmentry's own title bar whose close button ends the screen
    @Test
    public void H2_portalPages() {
        login("{\"member_id\":8,\"member_name\":\"wang\",\"token\":\"tk8\"}");
        String hrzw = page(host("com.quavovik.tm_new_time.MainFragmentHRZW", null)).js("document.body.innerText");
        assertTrue(hrzw, hrzw.contains("page=人力资源服务"));
        assertTrue(hrzw, hrzw.contains("getTMUserInfo={\"member_id\":8"));

        Activity activity = host("com.quavovik.tm_new_time.nmentry.MainFragment", null);
        H5Browser page = page(activity);
        assertEquals("http://portal.customer-a.example/wechat/index/show", page.pageUrl());
        assertTrue(page.js("document.body.innerText").contains("page=政务服务"));
        View header = activity.findViewById(R.id.header_ic_nm);
        assertEquals("新时代", ((TextView) header.findViewById(R.id.title_tv)).getText().toString());
        header.findViewById(R.id.right_iv).performClick();
        assertTrue(activity.isFinishing());
    }

    // H2: an outside page opened in the portal's WebView gets no answer from the bridge; the
    // portal page gets its statistics script over https
    @Test
    public void H2_bridgeOnlyForPortalPages() {
        login("{\"member_id\":8,\"member_name\":\"wang\",\"token\":\"tk8\"}");
        Activity activity = host("com.quavovik.tm_new_time.MainFragmentHRZW", null);
        android.webkit.WebView web = find(activity.getWindow().getDecorView(), android.webkit.WebView.class);
        web.loadUrl("http://outside.example/h5/newjs.html");
        idle();
        H5Browser page = page(activity);
        page.js("user()");
        idle();
        String shown = page.js("document.body.innerText");
        assertTrue(shown, shown.contains("page=便民服务"));
        assertFalse(shown, shown.contains("getTMUserInfo="));

        web.loadUrl("http://portal.customer.example/");
        page.js("document.body.appendChild = function (el) { document.body.innerText += 'script=' + el.src + '\\n'; return el; }");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        shown = page.js("document.body.innerText");
        assertTrue(shown, shown.contains("script=https://review.vendor.example/public/demotj.js"));
    }

    // H4: any URL with the bridge: TmNewJsFragment for an isNewJS page (the find host hides its header
    // as the param asks), TMFragmentJsInject when the param names a script, which is injected into
    // the loaded page and runs there
    @Test
    public void H4_anyUrlWithTheBridge() {
        Activity plain = host(2, "/h5/newjs.html?isNewJS=1", "{\"title\":\"便民\",\"tmHideNavgation\":1}");
        assertEquals(View.GONE, plain.findViewById(R.id.header_ic).getVisibility());
        String shown = page(plain).js("document.body.innerText");
        assertTrue(shown, shown.contains("page=便民服务"));
        assertTrue(shown, shown.contains("\"title\":\"便民\""));

        Activity injected = host(2, "/h5/newjs.html?isNewJS=1", "{\"jsurl\":\"" + TMServerConfig.BASE_URL + "/h5/inject.js\"}");
        H5Browser page = page(injected);
        assertTrue(!page.js("document.body.innerText").contains("injected="));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(page.js("document.body.innerText"), page.js("document.body.innerText").contains("injected=便民服务"));
    }
}
