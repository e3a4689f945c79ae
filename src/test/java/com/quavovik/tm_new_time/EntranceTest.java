package com.quavovik.tm_new_time;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quavovik.tm_new_time.entrance.FCCordovaActivity;
import com.quavovik.tm_new_time.entrance.FCNewJsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Browser.class)
public class EntranceTest extends H5Test {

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
        assertEquals("活动", ((TextView) fc.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(page(fc).js("document.body.innerText").contains("page=活动"));
        fc.findViewById(R.id.back_rl).performClick();
        assertTrue(fc.isFinishing());
    }

    // H3 (the Cordova page's goFragment) and H6 (the find host's own param handling): the page
    // opens a native page in the find host, which hides its header when asked
    @Test
    public void H3_H6_cordovaPageOpensTheFindHost() {
        login("{\"member_id\":12,\"member_name\":\"li\",\"token\":\"tk12\"}");
        Activity activity = host("com.quavovik.tm_new_time.MainFragmentHRZW2", "{\"tmHideNavgation\":1}");
        assertEquals(View.GONE, activity.findViewById(R.id.header_ic).getVisibility());
        H5Browser page = page(activity);
        page.js("goFragment('com.quavovik.tm_new_time.MainFragmentHuoDong', '活动')");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FIND, next.getComponent().getClassName());
        assertEquals("com.quavovik.tm_new_time.MainFragmentHuoDong", next.getStringExtra("url"));
    }
}
