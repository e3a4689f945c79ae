/*
 * Checks the share dialog that TMShareUtil shows on a plain Robolectric activity. The listener
 * appends one "kind platformName" entry to results for each callback, so a whole share flow can be
 * checked by comparing a single list. The test covers three flows: the copy entry puts the link on
 * the clipboard and shows a toast; a platform entry starts LoginActivity, whose share ends in the
 * listener's onError; and a list of platform names passed to shareLink removes those entries from
 * the dialog's grid.
 */
package com.pelnelix.ventures.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.login.LoginActivity;
import com.pelnelix.ventures.share.login.ShareDialog;
import com.pelnelix.ventures.share.util.TMShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static server.KitTests.pick;

@RunWith(RobolectricTestRunner.class)
public class TMShareUtilTest {

    /**
     * Filled only by the listener below; the final assertion expects exactly one error entry for
     * SinaWeibo.
     */
    private final List<String> results = new ArrayList<>();

    private final PlatformActionListener listener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
            results.add("complete " + platform.getName());
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            results.add("error " + platform.getName());
        }

        @Override
        public void onCancel(Platform platform, int action) {
            results.add("cancel " + platform.getName());
        }
    };

    // K9: the share dialog; copy link puts the URL on the clipboard, a platform share runs in LoginActivity
    // and ends in the caller's failure handling (no platform client here)
    @Test
    public void k9_copyLinkAndPlatformShare() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TMLinkShare link = new TMLinkShare();
        link.setTitle("春耕");
        link.setUrl("http://127.0.0.1/news/1.html");
        TMShareUtil.getInstance(activity).shareLink(link, listener);
        assertEquals(ShareDialog.class, ShadowDialog.getLatestDialog().getClass());
        // Choosing the "复制链接" entry must place the link's URL on the system clipboard and show the
        // "复制成功" toast.
        pick("复制链接");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/news/1.html", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Each shareLink call shows a new ShareDialog, so the second share starts from a fresh
        // dialog.
        TMShareUtil.getInstance(activity).shareLink(link, listener);
        pick("微博");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The platform share is carried out by LoginActivity, and the test pins the "type" and
        // "share_type" extras it is started with (15 and 1 here).
        assertEquals(15, intent.getIntExtra("type", 0));
        assertEquals(1, intent.getIntExtra("share_type", 0));
        // Building LoginActivity from the captured intent runs the share. Idling the main looper
        // then lets the posted callback reach the listener, which records "error SinaWeibo".
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals("[error SinaWeibo]", results.toString());

        // platforms the caller hides are not offered
        TMShareUtil.getInstance(activity).shareLink(link, Arrays.asList(QQ.NAME, SinaWeibo.NAME));
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_content_gridview);
        List<Object> offered = new ArrayList<>();
        // Each adapter item is a map whose "text" key is the label shown, so the collected labels
        // give the offered entries in grid order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) offered.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get("text"));
        assertEquals("[微信好友, 朋友圈, QQ空间, 复制链接]", offered.toString());
    }
}
