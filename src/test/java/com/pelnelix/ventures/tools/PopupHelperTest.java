/*
 * Checks how a popup is picked for a position and what its dialog opens. Two popups for position 2
 * are parsed from JSON into the shared list, and the pick must return the first. Clicking its
 * image must start the screen its target names, with the target's parameter. After that single
 * showing, the same pick returns nothing.
 */
package com.pelnelix.ventures.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnelix.ventures.R;
import com.pelnelix.ventures.base.TMWebActivity;
import com.pelnelix.ventures.tools.Popup.PopupHelper;
import com.pelnelix.ventures.tools.Popup.PopupList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupHelperTest {

    // K11: the last popup of a position, its dialog opening the native screen its target names; shown out, it is not offered again
    @Test
    public void k11_lastPopupAndItsDialog() {
        // Times are in seconds, so p1's window runs from one minute ago to an hour ahead.
        long now = System.currentTimeMillis() / 1000;
        // target is itself a JSON string nested in the JSON, hence the doubled escaping. Its
        // androidInfo src names an activity class and paramStr the parameter to pass.
        String json = "[{\"id\":\"p1\",\"position\":2,\"type\":2,\"show_type\":1,\"show_number\":1,\"start_time\":" + (now - 60) + ",\"end_time\":" + (now + 3600)
                + ",\"image_url\":\"http://127.0.0.1/p.png\",\"target\":\"{\\\"androidInfo\\\":{\\\"src\\\":\\\"" + TMWebActivity.class.getName() + "\\\",\\\"paramStr\\\":\\\"id=9\\\"}}\"},"
                + "{\"id\":\"p2\",\"position\":2,\"type\":2,\"show_type\":1,\"show_number\":0,\"start_time\":0,\"end_time\":" + (now + 3600)
                + ",\"target\":\"{\\\"androidInfo\\\":{\\\"src\\\":\\\"com.example.NoSuchScreen\\\"}}\"}]";
        List<PopupList.PopupBean> list = new Gson().fromJson(json, new TypeToken<List<PopupList.PopupBean>>() {
        }.getType());
        // now is passed in so each popup's time window is judged against the same clock the test
        // used.
        PopupList.getInstance().setList(list, now);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PopupList.PopupBean bean = PopupHelper.getLastPopupBean(activity, 2);
        assertEquals("p1", bean.getId());
        // The popup is shown as a dialog, which Robolectric records as the latest dialog.
        PopupHelper.shopDialog(bean, activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.loading_iv).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TMWebActivity.class.getName(), intent.getComponent().getClassName());
        // The target's paramStr is forwarded as an extra of the same name.
        assertEquals("id=9", intent.getStringExtra("paramStr"));

        // p1 was shown its one time, p2's screen does not exist
        assertNull(PopupHelper.getLastPopupBean(activity, 2));
    }
}
